/*
 * Builds two-across record rows: topLayout child 0 and child 3 hold labels, while child 1 and
 * child 2 hold the matching light-green value cells, and shown columns alternate between the two
 * halves. Column order and types come from setDefaultCols, which must run before getNewView.
 * colChange maps a column position back to its half and row in the same way. propertyChange
 * inserts, updates, re-sorts or removes rows as records change, keeping the views list
 * index-aligned with the adapter items.
 */
package mist.android.mistfrags;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import java.beans.PropertyChangeEvent;
import java.util.HashSet;

import mist.android.dblib.SymbolData;
import mist.android.dblib.Table;
import mist.android.dblib.TableCol;
import mist.android.mistviews.TText2;
import mist.android.tflib1.ColDefs;
import mist.android.tflib1.TFParams;

public class RSet2 extends RSet {
	public RSet2(Context con, int layoutid) {
		super(con, layoutid);
		this.layout_2 = layoutid;
	}

	/**
	 * Returns a cached row view if one exists, or null past the end of views, and otherwise
	 * inflates and fills layout_2.
	 */
	@Override
	public View getNewView(int position, View convertView, ViewGroup parent) {
		int i;
		if (position >= views.size()) return null;
		View result = views.get(position);
        if (result != null) return result;


	    LayoutInflater inflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    try {
			result = inflater.inflate(layout_2,null);
		} catch (Throwable t) {
			result = null;
		}

	    ViewGroup vg = (ViewGroup) result;
	    LinearLayout topLayout = (LinearLayout) vg.findViewById(R.id.topLayout);

	    // values go into children 1 and 2, labels into children 0 and 3
	    LinearLayout[] vals = new LinearLayout[2];
	    vals[0] = (LinearLayout) topLayout.getChildAt(1);
	    vals[1] = (LinearLayout) topLayout.getChildAt(2);
	    int col = Color.argb(255, 187,255,187);
	    vals[0].setBackgroundColor(col);
	    vals[1].setBackgroundColor(col);
	    LinearLayout[] labels = new LinearLayout[2];
	    labels[0] = (LinearLayout) topLayout.getChildAt(0);
	    labels[1] = (LinearLayout) topLayout.getChildAt(3);
	    labels[0].setBackgroundColor(Color.LTGRAY);
	    labels[1].setBackgroundColor(Color.LTGRAY);


		// Cell height in pixels is rowHeight times density, e.g. 40 at density 1.5 gives 60.
		float mHeightPixels = rowHeight * TFParams.getDensity();
		int n = defaultCols.length;

		if (useWidth == true && viewWidth != 0) {
			result.setLayoutParams(new AbsListView.LayoutParams(width+50, LayoutParams.MATCH_PARENT));
		} else {
			result.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		topLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		
		// colorMode 0: alternate row colours
		if (colorMode == 0) {
			// With colorMode 0, odd positions use bg1 and even positions bg2; any other mode
			// paints the row red.
			if ((position & 1) == 1) {
				topLayout.setBackgroundColor(this.bg1);
			} else {
				topLayout.setBackgroundColor(this.bg2);
			}
		} else {
			topLayout.setBackgroundColor(Color.RED);
		}
		

		// Any exception ends the column loop, leaving a partly filled row that is still returned.
		try {

		SymbolData dataRec = getItem(position);

		if (defaultCols != null) {
			int nRec = defaultCols.length;
			n = defaultCols.length;
			String s[] = defaultCols;
			int numCols = s.length;
			i = 0;
			for (int j = 0; j < numCols; j++) {
				String colName = s[j];
				// destVal alternates the halves: columns 0, 2, 4 fill vals[0] top to bottom and
				// columns 1, 3, 5 fill vals[1]. Each label goes to the same half, so label and
				// value rows line up.
				int destCol = i / 2;
				int destVal = i % 2;
				TText2 ttext1 = new TText2(getContext());
				ttext1.setFontSize(fontSize);
				ttext1.setTypeface(ttext1.getDefFont());
				// Value cells keep a fixed font size here.
				ttext1.setAutoResize(false);
				ttext.add(ttext1);
				if (this.drawArrow.contains(colName.toLowerCase())) ttext1.drawArrow = true;


				ttext1.setPadding(4,2,4,2);

				int textHeight = (int) mHeightPixels;

				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,textHeight,0);
				vals[destVal].addView(ttext1,params);
				
				// colType is read by i, so it must hold one entry per column in defaultCols order.
				String t = colType.get(i);
				// N types are right-aligned numbers: N(10) shows grouped whole numbers, N(10,3)
				// three decimals, other N(x,y) two, and a bare N keeps the default format.
				if (t.startsWith("N")) {
						ttext1.setType(1);
						if (t.indexOf("(") >= 0 && t.indexOf(",") < 0) {
							ttext1.setFormat("%,.0f");
						} else if (t.indexOf("(") >= 0 && t.indexOf(",") > 0) {
							if (t.indexOf(",3") >= 0)	{
								ttext1.setFormat("%.3f");
							} else { 
								ttext1.setFormat("%.2f");
							}
						}
						ttext1.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				} else
					ttext1.setGravity(Gravity.CENTER_VERTICAL);

				String s2 = dataRec.getData(colName);
				// A column missing from the record shows as ?.
				if (s2 == null) s2 = "?";
				ttext1.setValue(s2);
				

				TText2 ttext2 = new TText2(getContext());
				ttext2.setFontSize(fontSize);
				ttext2.setTypeface(ttext2.getDefFont());
				ttext2.setPadding(4,2,4,2);
				params = new LayoutParams(LayoutParams.MATCH_PARENT,textHeight,0);
				ttext2.setGravity(Gravity.FILL_HORIZONTAL|Gravity.CENTER_VERTICAL);
				ttext2.setTextColor(Color.BLUE);
				labels[destVal].addView(ttext2,params);
				// Labels come from the lower-cased column name, or the name itself when there is
				// no entry.
				String sLabel = Labels.get(colName.toLowerCase());
				if (sLabel == null)
					ttext2.setText(colName);
				else
					ttext2.setText(sLabel);

				i += 1;
			} // for j
		} //if

		} catch (Exception e) {
		}

		// The row takes touch events only when a gesture detector exists, and it gets a context
		// menu when a parent fragment is set.
		if (gs != null)  
			topLayout.setOnTouchListener(this);
		
		if (parentFragment != null) {
			parentFragment.registerForContextMenu(topLayout);
		}
		
		return result;
	}

	/**
	 * Prefers overrideDefaultCols, then the table's defaults, and rebuilds colType in step with
	 * the column list. idCol is set only when a $id column is present.
	 */
	@Override
	public void setDefaultCols() {
		defaultCols = overrideDefaultCols;
 		if (defaultCols == null) defaultCols = Table.getDefaultColsForSize(table.name);
 
 		if (defaultCols != null) {
			colType.clear();
			int i2 = 0;
          	for (String s : defaultCols) {
          		if (s.equals("$id")) idCol = i2;
 				TableCol tabVal = table.getTableColExtra(s);
 				// A ColDefs type is preferred over the table column type, and if neither exists the
 				// column gets the text type "C".
 				ColDefs.ColDef cd = ColDefs.getMatch(s.toLowerCase());
				if (cd != null) {
					String ts = cd.getValue("size");
					String t = cd.getValue("type");
					this.colType.add(t);
				} else
					if (tabVal != null) {
						colType.add(tabVal.type);
					} else
						colType.add("C");
				i2 += 1;
 			}
		}
	}
	
	/**
	 * Refreshes one value cell in the record's built row. It returns false when that row view is
	 * missing and true otherwise, including when the record is not listed.
	 */
	@Override
	public boolean colChange(SymbolData rec, String name) {
		int pos = this.getPosition(rec);
		if (pos >= 0) {
			if (pos >= views.size()) return false;
			View result2 = views.get(pos);
			if (result2 == null) return false; 
			ViewGroup vg = (ViewGroup) result2;
			
			// even columns sit in child 1, odd columns in child 2
			int p = this.getPos(name);
			int vp = p / 2;
			int viewPos = (p % 2 == 0 ? 1 : 2); 
			LinearLayout topLayout = (LinearLayout) vg.getChildAt(viewPos);
			TText2 t = (TText2) topLayout.getChildAt(vp);
			if (t != null) {
				t.setValue(rec.getData(name));
			}
		}
		return true;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Handles only Field.Change events, whose source is the record and whose old value is the
		// set of changed field names.
		if (evt.getPropertyName().equals("Field.Change")) {
			SymbolData rec = (SymbolData) evt.getSource(); 
			int pos = getPosition(rec);
			boolean isMyRecord = false;

			if (pos >= 0) isMyRecord = true;

			boolean match = false;

			// No filter means every record matches, and a filter that throws means no match.
			try {
				if (filterFunc == null  || filterFunc.Eval(rec)) 
					match = true;
			} catch (Throwable err) { 
				match = false;
			}

			if (match == true) { 
				// A record entering the list is watched and inserted at its sorted place, or at
				// the end, with a null view at the same index. Colours are redone from the
				// insertion point because later rows shift.
				if (isMyRecord == false) {
					rec.setWatch(this);

					int cc = getCount();
					boolean found = false;
					for (int i=0; i<cc; i++) {
						SymbolData t = getItem(i);
						if (sortComps.compare(rec, t) < 0) {
							views.insertElementAt(null,i);
							this.insert(rec, i);
							setColorFrom(i);
							found = true; 
							break;
						}
					}
					if (found == false) {
						 views.add(null);
						 add(rec);
					}
					return;
				}

				// my record 
				HashSet<String> hs = (HashSet<String>) evt.getOldValue();
				boolean changePos = false;

				int nSort = sortComps.getCount();
				String s[] = defaultCols;
				// Redraws only changed fields that are shown, and notes whether any of them drives
				// the sort.
				for (String s2 : s) {
					if (hs.contains(s2)) { 
						colChange(rec, s2);
						if (nSort > 0 && changePos == false) changePos = sortComps.isSortCol(s2);
					}
				}


				// Field names are lower-cased before the colorChangeColumns check, and at most one
				// changeColor call is made.
				if (this.colorChangeColumns.size() > 0) {
					boolean doColorChg = false;
					for (String s2 : hs) {
						if (colorChangeColumns.contains(s2.toLowerCase())) {
							doColorChg = true;
							break;
						}
					}
					if (doColorChg)
						changeColor(rec);
				}
				if (changePos) {
					int cc = this.getCount();
					int newPos = pos;
					boolean found = false;

					// The search goes upward first. Only a record that did not move up and is not
					// last is checked downward. Example: keys 5,6,7 with the record at position 0
					// now keyed 6.5 pass 6 but not 7, so newPos is 1.
					if (pos > 0) {
						for (int i=pos-1; i>=0; i--) {
							SymbolData t = getItem(i);
							if (sortComps.compare(rec,t) < 0) {
								newPos = i;
								found = true;
							} else {
								break;
							}
						}
					}
					if (found == false && pos != cc-1) {
						for (int i= pos+1; i < cc; i++) {
							SymbolData t = getItem(i);
							if (sortComps.compare(rec,t) > 0) {
								newPos =i; 
								found = true;
							} else
								break;
						}
					}


					// Moving the existing view with the record keeps views aligned, and
					// recolouring starts at the smaller of the old and new index.
					if (found) {
						View v = views.get(pos);

						views.remove(pos);
						remove(rec);
						if (newPos < pos) pos = newPos;
						views.insertElementAt(v,newPos);
						insert(rec,newPos);
						setColorFrom(pos);
					}
				}

			} else { // did not match filter 
				// A listed record that no longer matches is unwatched and removed with its view,
				// and colours are redone from its old position.
				if (isMyRecord == true) {
					rec.removeWatch(this);
					views.remove(pos);
					remove(rec);
					setColorFrom(pos);
				}
			}


		}
	}
}
