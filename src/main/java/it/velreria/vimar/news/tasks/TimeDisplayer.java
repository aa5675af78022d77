/*
 * Shows the current time as hours and minutes in a TextView, refreshed every five seconds.
 * timeTimerTask schedules a Timer task that posts each update through a Handler, so the text is
 * changed on the thread that built this object rather than the timer thread. It also cancels the
 * Timer once the view is detached from its window.
 */
package it.velreria.vimar.news.tasks;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimeDisplayer {
    private TimerTask tTimerTask;
    /**
     * A Handler made without a Looper binds to the constructing thread's looper, so this object
     * must be built on a thread that has one.
     */
    private final Handler tHandler = new Handler(); 
    private Timer t = new Timer();
    private Date now;
    private DateFormat format =  new SimpleDateFormat("HH:mm");
    private String formatedDate = "";
    private TextView textView;
    
    public TimeDisplayer(TextView view) {
       this.textView = view;
    }

	public void timeTimerTask() {

        //Manage timertask
        tTimerTask = new TimerTask() {
       public void run() {
               tHandler.post(new Runnable() {
                        public void run() {
                           		now = new Date();
                           		formatedDate = format.format(now);
                           		textView.setText(formatedDate);
                        }
               }); 
         }};

         // The first update runs at once. After detachment cancels the Timer, a second call to
         // timeTimerTask throws IllegalStateException when it schedules.
         t.schedule(tTimerTask, 0, 5000);
         // The timer ends when the view leaves its window, as when its screen is closed.
         textView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
             public void onViewAttachedToWindow(View v) {
             }
             public void onViewDetachedFromWindow(View v) {
                 t.cancel();
             }
         });
    }
}
