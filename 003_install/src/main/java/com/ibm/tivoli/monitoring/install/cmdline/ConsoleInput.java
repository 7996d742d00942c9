/*
 * Reads console answers for a command-line installer: free text with an optional default and
 * validator, yes/no questions, and masked passwords entered twice. promptYesNo wraps promptString
 * with a validator that maps y/yes/n/no onto the choice strings "1" and "2". promptString hands
 * the message of any InputFormatException to isInputConfirmed, which asks whether to retype. Every
 * prompt is built from the shared PROMPT_FORMAT pattern, with the prompt and its shown default as
 * arguments, and every read goes through NLSConsoleInput. I/O failures reach the caller as
 * CmdLineException from the prompt methods, while isInputConfirmed lets IOException pass through.
 */
package com.ibm.tivoli.monitoring.install.cmdline;

import com.ibm.icu.text.MessageFormat;
import com.ibm.tivoli.monitoring.install.nls.in.Messages;
import com.ibm.tivoli.monitoring.install.utils.ras.RAS;
import com.ibm.tivoli.monitoring.install.utils.ras.RASLevel;

import java.io.IOException;

import utilities.NLSConsoleInput;

public class ConsoleInput
{
    /**
     * Thrown by an InputValidator to reject input; its message is shown to the user before they
     * are asked whether to retype.
     */
    public static class InputFormatException extends Exception
    {
        public InputFormatException() {}
        
        public InputFormatException( String s )
        {
          super( s );
        }
    }

    /**
     * Checks and may normalize one answer, and the returned string replaces the input. isDefault
     * is true when the text is the default that replaced an empty line; the input is null when the
     * line was empty and there is no default.
     */
    public interface InputValidator
    {
        public String validate( String s , boolean isDefault )
            throws InputFormatException;
    }

    /**
     * The two choice strings, with index 0 meaning yes; they also fill the placeholders of the
     * yes/no message patterns.
     */
    public static Object mfYesNoObjects[] = new Object[]{ "1" , "2" };
    public static String PROMPT_FORMAT = Messages.getString("KCIIN0268I");
    /**
     * Formatted once at class load with the two choice strings, so every retype question reuses
     * the same text.
     */
    public static String ASK_FOR_RETYPE_PROMPT = MessageFormat.format(Messages.getString("KCIIN0269I"), mfYesNoObjects);
    public static String WRONG_ANSWER = Messages.getString("KCIIN0270W");

    /**
     * Returns true only when the validated answer equals "1". Example: with defaultYes true, an
     * empty line becomes the default "1", which is passed with isDefault true and kept as is, so
     * the result is true.
     */
    static boolean promptYesNo ( String prompt , boolean defaultYes )
        throws CmdLineException
    {
        // Appends the choice hint to the caller's prompt before it is shown.
        prompt += MessageFormat.format (Messages.getString("KCIIN0271I"), mfYesNoObjects);

        return
            promptString ( prompt , ( defaultYes ? (String)mfYesNoObjects[0]
                                                 : (String)mfYesNoObjects[1]  ),
                           new InputValidator () {
                               public String validate
                                   ( String inputStr , boolean isDefault )
                                   throws InputFormatException
                               {
                                   // A default is already one of the two choice strings, so only
                                   // typed input is checked.
                                   if ( !isDefault )
                                   {
                                       // "1", y or yes in any case map to "1", and "2", n or no
                                       // map to "2", so the caller compares against a single
                                       // string. Example: "YES" becomes "1".
                                       if ( inputStr.equals( mfYesNoObjects[0] )
                                            || inputStr.equalsIgnoreCase ( "y" )
                                            || inputStr.equalsIgnoreCase ( "yes" ))
                                           inputStr = (String)mfYesNoObjects[0];
                                       else if ( inputStr.equals( mfYesNoObjects[1] )
                                            || inputStr.equalsIgnoreCase ( "n" )
                                            || inputStr.equalsIgnoreCase ( "no" ))
                                           inputStr = (String)mfYesNoObjects[1];
                                       else
                                       {
                                           Object args[] = { inputStr };
                                           // Any other text is rejected, which makes promptString
                                           // ask whether to retype.
                                           throw new InputFormatException
                                               ( MessageFormat.format ( Messages.getString("KCIIN0272W"), args ));
                                       }
                                   }
                                   return inputStr;
                               }
                           }
                         ).equals( mfYesNoObjects[0] );
    }

    static void printString ( String msg )
    {
        if ( msg == null ) //paranoia
            msg = "";
        System.out.println ( msg );
    }

    /**
     * Prints the prompt with its default and reads one line, repeating only while the validator
     * rejects the text and the user chooses to retype. An empty line becomes defaultVal when one
     * is given; otherwise the result is null. The result is the validator's return value, or the
     * text as read when there is no validator.
     */
    static String promptString ( String prompt , String defaultVal ,
                                 InputValidator validator )
        throws CmdLineException
    {
        Object[] input = { prompt , defaultVal , validator };
        RAS.entry( RASLevel.DEBUG_MID , input );
        
        try
        {
            if ( prompt == null ) //paranoia
                prompt = "";
            // Built once before the loop, so every retry shows the same prompt and default; a null
            // default shows as empty.
            String msg1 = MessageFormat.format ( PROMPT_FORMAT , new Object []
                             {
                                 prompt ,
                                 ( defaultVal != null
                                    ? defaultVal
                                    : ""  )
                             } );
            String temp = "";
            while ( true )
            {
                System.out.print ( msg1 );
                boolean defaultUsed = false;
                temp = NLSConsoleInput.readLineAttempt();
                // Treats an empty line like no input, so the default can take its place.
                if( temp != null && temp.length() == 0 )
                    temp = null;
                if ( temp == null && defaultVal != null )
                {
                    defaultUsed = true;
                    temp = defaultVal;
                }
                if ( validator != null )
                {
                    try
                    {
                        // defaultUsed tells the validator that the text came from defaultVal and
                        // not from the user.
                        temp = validator.validate ( temp , defaultUsed );
                    }
                    catch ( InputFormatException ife )
                    {
                        // the user chose to retype the value
                        if ( isInputConfirmed( ife.getMessage() ))
                            continue;
                        // When the user declines to retype, the loop ends and the rejected text is
                        // returned as read.
                        break;
                    }
                }                
                break;
            }
            RAS.exit( RASLevel.DEBUG_MID , temp );
            return temp;
        }
        catch ( IOException ioe )
        {
            // Read failures, including those from the retype question, reach the caller as
            // CmdLineException.
            throw new CmdLineException ( ioe );
        }
    }

    /**
     * Prints msg without a newline, then reads a line whose typed characters are masked.
     */
    private static String readMasked ( String msg )
        throws IOException
    {
        System.out.print ( msg );
        return NLSConsoleInput.readLineMaskedAttempt();
    }
    
    /**
     * Asks for a password and a confirmation until both match, showing one asterisk per default
     * character instead of the default itself. Blank entries take defaultVal when it is non-null;
     * with needNonBlank set, the first entry is asked again until it is non-blank. Example: the
     * default "abc" shows as "***"; pressing Enter twice makes both entries "abc", they match, and
     * "abc" is returned.
     */
    static String promptPassword ( String prompt , String defaultVal , boolean needNonBlank )
        throws CmdLineException
    {
        RAS.entry( RASLevel.DEBUG_MID );
        
        try
        {
            if ( prompt == null ) //paranoia
                prompt = "";
            
            String temp;
            // Only the length of the default is used for display.
            String astMVE = defaultVal == null ? "" : defaultVal;
            String ast = "";
            for ( int i = 0; i < astMVE.length(); i++ )
            {
                ast += "*";
            }
            String msg1 = MessageFormat.format (PROMPT_FORMAT, new Object []
                                                                          { prompt,
                                                                            ast
                                                                           } );
            temp = "";
            while ( true )
            {                            
                temp = readMasked ( MessageFormat.format(Messages.getString("KCIIN2586I"),
                                                             new String [] { msg1 } ) );
                // Whitespace-only input counts as blank here, but the text is kept unchanged when
                // there is no default.
                if ( temp.trim().equals("") && defaultVal != null )
	            temp = defaultVal; 
		// Repeats only the first entry, with a warning. It runs after the default is substituted,
		// so it loops only when there is no default or the default itself is blank.
		while(needNonBlank && temp.trim().equals(""))
		{
		    System.out.println(MessageFormat.format(Messages.getString("KCIIN2589W"),
			    new String [] { msg1 } ));
		    temp = readMasked( MessageFormat.format(Messages.getString("KCIIN2586I"),
			    				new String [] { msg1 } ) );
		}
                                                        
                String temp1 = readMasked ( MessageFormat.format(Messages.getString("KCIIN2587I"),
                                                                    new String [] { msg1 } ) );
                                           
                //if no retype input, use the default password if there is one.
                if( temp1.trim().equals("") && defaultVal != null )
                    temp1 = defaultVal;
                    
                // The comparison is exact, so entries that differ only in surrounding spaces do
                // not match.
                if ( temp.equals( temp1 ))
	            break;
                // On a mismatch the whole pair is asked again, and the non-blank check runs again
                // too.
                System.out.println ( Messages.getString("KCIIN2588W") );                                    
            }
            //if temp is empty, use the defaultVal
            if ( temp.length() == 0 )   
                temp = defaultVal;
            RAS.exit( RASLevel.DEBUG_MID );
            return temp;
            
        }
        catch ( IOException ioe )
        {
            throw new CmdLineException ( ioe );
        }
    }

    /**
     * Shows msg and asks whether to retype, offering "1" as the default. After trimming, it
     * returns true for an empty line or for "1", y or yes, and false for "2", n or no, in any
     * case. Any other answer prints WRONG_ANSWER, reads and discards one more line, and asks
     * again.
     */
    protected static boolean isInputConfirmed ( String msg )
        throws IOException
    {
        RAS.entry( RASLevel.DEBUG_MID , msg );

        String temp = "";
        while ( true )
        {
            System.out.println ( msg );

            String msg1 = MessageFormat.format ( PROMPT_FORMAT ,
                                                 new Object [] { ASK_FOR_RETYPE_PROMPT ,
                                                                 mfYesNoObjects[0] } );
                System.out.print ( msg1 );

            temp = NLSConsoleInput.readLineAttempt().trim();

            // An empty answer takes the shown default, which means retype.
            if ( temp.length() == 0 )
                return true;

            if ( temp.equals( mfYesNoObjects[0] ) ||
                 temp.equalsIgnoreCase ( "y" ) ||
                 temp.equalsIgnoreCase ( "yes" ))
            {
                RAS.exit( RASLevel.DEBUG_MID , true );
                return true;
            }

            if ( temp.equals( mfYesNoObjects[1] ) ||
                temp.equalsIgnoreCase ( "n" ) ||
                temp.equalsIgnoreCase ( "no" ))
            {
                RAS.exit( RASLevel.DEBUG_MID , false );
                return false;
            }
            System.out.print ( WRONG_ANSWER );

            // The line read here is ignored; the loop then repeats the message and the question.
            NLSConsoleInput.readLineAttempt();
        }
    }
}
