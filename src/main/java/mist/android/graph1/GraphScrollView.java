/*
 * Reports to listeners when horizontal scrolling has stopped. The first scroll change starts a
 * timer ticking once a second; later changes record the position and bump an event counter. A tick
 * fires the listeners only when no events arrived since the previous tick and the view still sits
 * at the last recorded position. It then cancels the timer, so the next scroll starts a fresh one.
 */
package mist.android.graph1;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class GraphScrollView extends HorizontalScrollView {
	int pos;
	HorizontalScrollView scrollView;
	int scrollEventCount;
	int lastSeenEventCount;
	public interface ScrollListener {
		void Stopped(HorizontalScrollView view);
	}
	ArrayList<ScrollListener> scrollListeners= new ArrayList<ScrollListener>();
	CountDownTimer timer = null; 
	
	public GraphScrollView(Context context) {
		super(context);
		scrollView = this;
	}

	public GraphScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollView = this;
	}
	
	public GraphScrollView(Context context,AttributeSet attrs,int defStyle){
		super (context,attrs,defStyle);
		scrollView = this;
	}		
		
	
	@Override
	protected void onScrollChanged (int x, int y, int oldx, int oldy) {
			pos = x;
			if (timer != null) {
				scrollEventCount++;
			}
		
		if (timer == null) {
			// The timer runs for 500000000 ms, about 5.8 days, so in practice it ends only through
			// cancel in onTick.
			scrollEventCount = lastSeenEventCount = 0;
			// poll once a second until scrolling has stopped, then notify listeners
			timer = new CountDownTimer(500000000,1000) {
				public void onTick(long time) {
					if (timer == null) {
						return;
					}
					if (scrollEventCount != lastSeenEventCount) {
						lastSeenEventCount = scrollEventCount;	
						return;
					}
					if (scrollView.getScrollX() != pos) {
						return;
					}
					for (ScrollListener listen : scrollListeners) {
						listen.Stopped(scrollView);
					}
					timer.cancel();
					timer = null;
				}
				public void onFinish() {
				
				}
			}.start();
		}
	}

	public void addScrollListener(ScrollListener lis) {
		scrollListeners.add(lis);
	}
}
