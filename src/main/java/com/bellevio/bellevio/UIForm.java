package com.bellevio.bellevio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A form: views drawn into a bitmap shared by all forms (UI.bmp_ui). It is a task of vid 5, so
 * Game.OnTouch finds the open form with getFirstTasks(5); a touch only marks the pressed button
 * and arms touch_task, which releases it and calls its onClick1 from the unblocked task loop.
 */
public class UIForm extends MainActivity.Task {

	public interface EventRunnable {
		void run(UIView sender, int x, int y);
	}

	private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Paint bmp_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private static final RectF rect = new RectF();

	private static final int col_btn = Color.rgb(90, 120, 170); // both BLACK and LTGRAY text read on it
	private static final int col_shadow = Color.argb(150, 0, 0, 0);
	private static final int col_pressed = Color.argb(110, 0, 0, 0);

	private static final Comparator<UIView> tab_cmp = new Comparator<UIView>() {
		public int compare(UIView a, UIView b) {
			// Collections.sort is stable, so views with equal tab_index keep the order they were
			// added in.
			return a.tab_index - b.tab_index;
		}
	};

	public int x, y, width, height;
	public int color;
	public int draw_style = 0; // 0 transparent, 1 filled with color
	public boolean enabled = true;
	public final MainActivity.Task touch_task;

	private Canvas canvas;
	private final ArrayList<UIView> views = new ArrayList<UIView>();

	private UIButton touch_btn; // pressed button waiting for touch_task
	private boolean touch_shown;
	private int touch_x, touch_y;

	public UIForm(int x_, int y_, int w, int h) {
		x = x_;
		y = y_;
		width = w;
		height = h;
		vid = 5;
		user = 1;
		touch_task = new MainActivity.Task(new Runnable() {
			public void run() {
				// The first run comes right after the touch (its tick count is still 0): it only
				// makes the draw loop show the pressed button. The next one, click_anim_delay
				// later, releases it.
				if (!touch_shown) {
					touch_shown = true;
					return;
				}
				touch_shown = false;
				touch_task.TaskDelay(-1);
				// touch_btn is cleared before the click handler runs, so onTouch accepts touches
				// again, including any the handler allows.
				UIButton btn = touch_btn;
				touch_btn = null;
				btn.set_pressed(false);
				if (btn.onClick1 != null) {
					btn.onClick1.run(btn, touch_x, touch_y);
				}
				Redraw();
			}
		});
		touch_task.wait = false;
		touch_task.user = 1;
	}

	public static void Init() {
		paint.setTypeface(Game.main_font);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public static float getTextWidth(String str, Paint p) {
		return p.measureText(str);
	}

	public void setBmp(Bitmap b) {
		canvas = new Canvas(b);
	}

	public void addView(UIView v) {
		views.add(v);
		v.form = this;
	}

	public void deleteView(UIView v) {
		views.remove(v);
		v.form = null;
	}

	public void sort_tab_index() {
		Collections.sort(views, tab_cmp);
	}

	public boolean contains(int tx, int ty) {
		// The right and bottom edges are exclusive, matching the view hit test in onTouch.
		return tx >= x && tx < x + width && ty >= y && ty < y + height;
	}

	public void Redraw() {
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
		// SRC replaces the pixels: transparent clears the form's area, color fills it
		canvas.drawColor(draw_style == 1 ? color : Color.TRANSPARENT, PorterDuff.Mode.SRC);
		canvas.translate(x, y);
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i).visible) {
				views.get(i).draw(canvas);
			}
		}
		canvas.restore();
	}

	// Called while the scheduler is blocked: no Start or Stop here.
	public boolean onTouch(int tx, int ty) {
		// Only one button is pressed at a time. Touches before its release are ignored.
		if (!enabled || touch_btn != null) {
			return false;
		}
		// from the end: the view drawn last lies on top
		for (int i = views.size() - 1; i >= 0; i--) {
			UIView v = views.get(i);
			if (v.visible && v instanceof UIButton && tx >= v.x1 && tx < v.x2 && ty >= v.y1 && ty < v.y2) {
				touch_btn = (UIButton) v;
				// The handler receives the touch point relative to the button's top-left.
				touch_x = tx - v.x1;
				touch_y = ty - v.y1;
				touch_btn.set_pressed(true);
				Redraw();
				touch_task.TaskDelay(touch_btn.click_anim_delay);
				return true;
			}
		}
		return false;
	}

	@Override
	public void Start() {
		super.Start();
		Redraw();
		if (!touch_task.runing) {
			touch_task.Start();
		}
	}

	@Override
	public void Stop(boolean avar) {
		// Drops any pending press, so a form opened again neither shows a pressed button nor fires
		// its click.
		if (touch_task.runing) {
			touch_task.Stop(avar);
		}
		touch_task.TaskDelay(-1);
		touch_shown = false;
		if (touch_btn != null) {
			touch_btn.set_pressed(false);
			touch_btn = null;
		}
		super.Stop(avar);
	}

	// Slides the bitmap away and leaves the task list, so the script waits only for the slide.
	public void hide(boolean snd) {
		UI.hideBmp(this, snd);
		if (runing) {
			Stop(false);
		}
	}

	public static abstract class UIView extends Sprite {
		public int x1, y1, x2, y2; // relative to the form
		public int tag = -1;
		public boolean visible = true;
		public UIForm form;
		public int tab_index = 0;
		public boolean text_shodow = false;
		public int enabl_text_color = Color.BLACK;
		public int disabl_text_color = Color.BLACK;
		private String[] text;
		private float text_size = 20;

		abstract void draw(Canvas c);

		public void setText(String[] lines) {
			text = lines;
		}

		public void setTextSize(float ts) {
			text_size = ts;
		}

		public void setPosition(int x_, int y_) {
			x1 = x_;
			y1 = y_;
			x2 = x1 + width;
			y2 = y1 + height;
		}

		public void setSize(int x_, int y_, int w, int h) {
			width = w;
			height = h;
			setPosition(x_, y_);
		}

		// The lines centred as a block in the view's rect.
		void drawText(Canvas c, int col) {
			if (text == null) {
				return;
			}
			paint.setTextSize(text_size);
			Paint.FontMetrics fm = paint.getFontMetrics();
			float lh = fm.descent - fm.ascent;
			float cx = (x1 + x2) / 2f;
			// Baseline of the first line, chosen so the block of text.length lines is centred
			// vertically.
			float ty = (y1 + y2 - lh * text.length) / 2f - fm.ascent;
			// Shadow offset grows with text size: a size of 30 gives 2 px.
			float d = 1 + text_size / 30;
			for (int i = 0; i < text.length; i++) {
				if (text_shodow) {
					paint.setColor(col_shadow);
					c.drawText(text[i], cx + d, ty + d, paint);
				}
				paint.setColor(col);
				c.drawText(text[i], cx, ty, paint);
				ty += lh;
			}
		}
	}

	public static class UILabel extends UIView {
		public UILabel(int x_, int y_, int w, int h) {
			setSize(x_, y_, w, h);
		}

		public UILabel(String str, int x_, int y_, int w, int h) {
			this(x_, y_, w, h);
			setText(new String[] { str });
		}

		void draw(Canvas c) {
			drawText(c, disabl_text_color);
		}
	}

	public static class UIButton extends UIView {
		public EventRunnable onClick1;
		public int click_anim_delay = 100;
		private boolean pressed = false;
		private boolean bmp_fit = false;

		public UIButton() {
			color = col_btn;
		}

		public UIButton(int x_, int y_, int w, int h) {
			this();
			setSize(x_, y_, w, h);
		}

		public UIButton(String str, int x_, int y_, int w, int h) {
			this(x_, y_, w, h);
			setText(new String[] { str });
		}

		public void set_pressed(boolean p) {
			pressed = p;
		}

		/**
		 * free_old: recycle the picture held before (false for shared bitmaps such as
		 * Game.dmns_bmp); fit: stretch the picture into the view's rect, else drawn at its size.
		 */
		public void setBmp(Bitmap b, boolean free_old, boolean fit) {
			if (free_old) {
				free();
			}
			bmp = b;
			bmp_fit = fit;
		}

		void draw(Canvas c) {
			rect.set(x1, y1, x2, y2);
			// Corner radius is an eighth of the smaller side: a 80×40 button gets 5.
			float r = Math.min(width, height) / 8f;
			if (bmp == null) {
				paint.setColor(color);
				c.drawRoundRect(rect, r, r, paint);
			} else if (bmp_fit) {
				c.drawBitmap(bmp, null, rect, bmp_paint);
			} else {
				c.drawBitmap(bmp, x1, y1, bmp_paint);
			}
			drawText(c, enabl_text_color);
			// The pressed shade is drawn last, darkening the picture and the text alike.
			if (pressed) {
				paint.setColor(col_pressed);
				c.drawRoundRect(rect, r, r, paint);
			}
		}
	}
}
