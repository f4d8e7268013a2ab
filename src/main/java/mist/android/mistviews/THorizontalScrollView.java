package mist.android.mistviews;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import mist.android.tflib1.TFParams;

public class THorizontalScrollView extends HorizontalScrollView{

	public THorizontalScrollView(Context context) {		
		super(context);
	}
	public THorizontalScrollView(Context context,AttributeSet attrs) {		
		super(context,attrs);
	}
	public THorizontalScrollView(Context context,AttributeSet attrs,int defStyle) {		
		super(context,attrs,defStyle);
	}
	CountDownTimer timer = null;
	HorizontalScrollView me=this;
	int cellWidth=0;
	int pos;
	// scroll events counted while the timer runs, and the count last seen by the timer
	int scrollEvents,checkedScrollEvents;
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Cell width is the position width plus 2, cached on the first scroll.
		if(cellWidth==0){cellWidth=TFParams.getPosWidth()+2;		}
		int ww=cellWidth;
		if (timer != null) {
			// While snapping is pending, an offset between cells counts as further movement;
			// landing exactly on a cell boundary ends snapping.
			if ((l % ww) != 0) {
				pos = l;
				scrollEvents++;
			} else {
				timer.cancel();
				timer = null;
			}
		} else if (timer == null) {
			if ((l % ww) != 0) {
				pos = l;
				checkedScrollEvents = scrollEvents = 0;
			} else
				return;
			// Ticks every 200ms for an effectively unlimited time. It acts only on a tick that saw
			// no new scroll events since the previous one.
			timer = new CountDownTimer(500000000, 200) {
				@Override
				public void onTick(long millisUntilFinished) {
					if (timer == null)
						return;
					if (scrollEvents != checkedScrollEvents) {
						checkedScrollEvents = scrollEvents;
						return;
					}
					if ((pos % ww) != 0) {
						// Snaps to the nearest cell boundary. For example, with ww=100 and
						// pos=260, target=200 and offset=60>50, so it scrolls to 300.
						int offset = pos % ww;
						int target = pos - offset;
						if (offset > (ww / 2))
							target += ww;
						me.smoothScrollTo(target, 0);
					}else return;
				}
				@Override
				public void onFinish() {}
			}.start();
		}
	}
}
