/*
 * Forwards every broadcast this receiver gets to the BroadcastSink given through setParent.
 */
package mist.android.tflib1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Rec1 extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            sink.onReceive(context, intent);
        }
        public interface BroadcastSink{
            public void onReceive(Context context, Intent intent);
        }
        private BroadcastSink sink;
        /**
         * Must be called before the first broadcast arrives.
         */
        public void setParent(BroadcastSink sink){
            this.sink=sink;
        }
}
