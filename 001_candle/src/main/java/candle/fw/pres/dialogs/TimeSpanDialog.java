package candle.fw.pres.dialogs;

import candle.fw.model.PBasedPanelDataPool;
import candle.fw.pres.DialogAdapter;
import candle.fw.pres.EditEvent;
import candle.fw.pres.adapters.RequestHelper;
import candle.fw.resources.KfwBundle;
import candle.kjr.resource.Bundle;
import candle.kjr.trace.Function;
import candle.kjr.trace.Unit;
import candle.kjr.trace.entryOf;

import com.objectspace.jgl.Array;

import java.awt.Component;
import java.awt.Container;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The time span of the historical data a view shows: real time (the current
 * data), the last hours, or a custom span from a start time to an end time
 * (in the pool's time format), applied to one of the time columns. The
 * values come from the pool (TIME_SPAN_CURRENT, TIME_SPAN_DELTA_TIME,
 * TIME_SPAN_START_TIME, TIME_SPAN_END_TIME, TIME_SPAN_COLUMNS,
 * TIME_SPAN_COLUMN_NAME) and go back to it as its current values on OK.
 * The dialog is modal: setVisible(true) returns when it ends; okPressed
 * tells whether the span was taken.
 */
public class TimeSpanDialog extends DialogAdapter
{
   static Unit unit = new Unit( "TimeSpanDialog", "candle.fw.pres.dialogs", "1.1" );

   private static final Bundle bundle = KfwBundle.getBundle();

   private final PBasedPanelDataPool pool;
   private final JRadioButton realTime = new JRadioButton( bundle.getString( "TIME_SPAN_REAL_TIME" ) );
   private final JRadioButton lastHours = new JRadioButton( bundle.getString( "TIME_SPAN_LAST_HOURS" ) );
   private final JRadioButton custom = new JRadioButton( bundle.getString( "TIME_SPAN_CUSTOM" ) );
   private final JSpinner hours = new JSpinner( new SpinnerNumberModel( 2, 1, 99999, 1 ) );
   private final JTextField startTime = new JTextField( 16 );
   private final JTextField endTime = new JTextField( 16 );
   private final JComboBox columns = new JComboBox();

   /**
    * @param parent the component the dialog is opened from
    * @param invoker the component that asked for the dialog (placed near it), or null
    * @param pool the time span values
    */
   public TimeSpanDialog( Container parent, Component invoker, PBasedPanelDataPool pool )
   {
      super( parent, true, OK | CANCEL, false );

      Function function = unit.entry( entryOf.Public, "TimeSpanDialog(Container,Component,PBasedPanelDataPool)" );

      this.pool = pool;
      setTitle( bundle.getString( "TIME_SPAN_TITLE" ) );

      ButtonGroup group = new ButtonGroup();
      group.add( realTime );
      group.add( lastHours );
      group.add( custom );

      JPanel form = createFormPane();
      addFormRow( form, "", realTime );
      addFormRow( form, "", lastHours );
      addFormRow( form, bundle.getString( "TIME_SPAN_HOURS" ), hours );
      addFormRow( form, "", custom );
      addFormRow( form, bundle.getString( "TIME_SPAN_START" ), startTime );
      addFormRow( form, bundle.getString( "TIME_SPAN_END" ), endTime );
      addFormRow( form, bundle.getString( "TIME_SPAN_COLUMN" ), columns );
      getClientPane().add( form );

      showValues();
      getWindow().pack();
      if( invoker != null ) setSuitableLocation( new java.awt.Point( 0, invoker.getHeight() ), invoker );

      function.exit();
   }

   private void showValues()
   {
      Object delta = pool.getCurrentValue( "TIME_SPAN_DELTA_TIME" );
      Object start = pool.getCurrentValue( "TIME_SPAN_START_TIME" );

      if( Boolean.TRUE.equals( pool.getCurrentValue( "TIME_SPAN_CURRENT" ) ) ) realTime.setSelected( true );
      else if( delta instanceof Integer && ((Integer)delta).intValue() > 0 ) lastHours.setSelected( true );
      else if( start != null ) custom.setSelected( true );
      else realTime.setSelected( true );

      if( delta instanceof Integer && ((Integer)delta).intValue() > 0 ) hours.setValue( new Integer( Math.max( 1, ((Integer)delta).intValue() / RequestHelper.ONE_HOUR ) ) );
      startTime.setText( start == null ? "" : start.toString() );
      Object end = pool.getCurrentValue( "TIME_SPAN_END_TIME" );
      endTime.setText( end == null ? "" : end.toString() );

      Object list = pool.getCurrentValue( "TIME_SPAN_COLUMNS" );
      Object selected = pool.getCurrentValue( "TIME_SPAN_COLUMN_NAME" );
      if( list instanceof Array )
      {
         for( int i = 0; i < ((Array)list).size(); i++ )
         {
            TimeSpanTimeColumn column = (TimeSpanTimeColumn)((Array)list).at( i );
            columns.addItem( column );
            if( column.displayName().equals( selected ) ) columns.setSelectedItem( column );
         }
      }
   }

   /** Takes the span into the pool and ends the dialog. */
   public void editOK( EditEvent e )
   {
      pool.setCurrentValue( "TIME_SPAN_CURRENT", Boolean.valueOf( realTime.isSelected() ) );
      pool.setCurrentValue( "TIME_SPAN_DELTA_TIME", lastHours.isSelected() ? new Integer( ((Integer)hours.getValue()).intValue() * RequestHelper.ONE_HOUR ) : null );
      pool.setCurrentValue( "TIME_SPAN_START_TIME", custom.isSelected() ? startTime.getText().trim() : "" );
      pool.setCurrentValue( "TIME_SPAN_END_TIME", custom.isSelected() ? endTime.getText().trim() : "" );
      if( columns.getSelectedItem() != null ) pool.setCurrentValue( "TIME_SPAN_COLUMN_NAME", ((TimeSpanTimeColumn)columns.getSelectedItem()).displayName() );
      end();
   }
}
