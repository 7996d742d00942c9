package candle.fw.pres.dialogs;

import candle.fw.pres.DialogAdapter;
import candle.fw.pres.Workspace;
import candle.fw.resources.KfwBundle;

import com.objectspace.jgl.Array;

import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The historical collection configuration of the products (issue [history]
 * completes its panels). It opens on the product given (null: the first).
 */
public class HistConfigDialog extends DialogAdapter
{
   /** A change of the distribution of a collection group, posted in the panel's pool (-16813). */
   public static class HistDistributionChange
   {
      public String product;
      public String group;
      public boolean isRunning;
      public Array distr;

      public HistDistributionChange( String product, String group, boolean isRunning, Array distr )
      {
         this.product = product;
         this.group = group;
         this.isRunning = isRunning;
         this.distr = distr;
      }
   }

   private final String product;
   private final Workspace workspace;

   public HistConfigDialog( Frame parent, String product, Workspace workspace )
   {
      super( parent, true, CLOSE | HELP, true );

      this.product = product;
      this.workspace = workspace;
      setTitle( KfwBundle.getBundle().getString( "HIST_CONFIG_TITLE" ) );
      getClientPane().add( new JLabel( KfwBundle.getBundle().getString( "HIST_CONFIG_PRODUCT" ) + " " + ( product == null ? "" : product ), SwingConstants.LEFT ) );
      getWindow().pack();
   }

   public String getProduct()
   {
      return product;
   }
}
