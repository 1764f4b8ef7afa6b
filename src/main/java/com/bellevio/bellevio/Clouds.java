package com.bellevio.bellevio;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Speech bubbles: a small pool of Cloud tasks that type a person's line out letter by letter.
 */
public class Clouds {

	/**
	 * Raised by Start and lowered by Stop, so it counts the clouds that are running.
	 */
	public static int col_clds = 0; //сколько облаков показано

	private static final Cloud[] clds = new Cloud[4];
	private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Path path = new Path();
	private static final RectF rect = new RectF();
	private static float text_size, max_w;

	private static final int PAUSE_MS = 300; //#p
	private static final int CLEAR_MS = 1000; //#c: time to read before the bubble clears

	public static void InitClouds() {
		for (int i = 0; i < clds.length; i++) {
			clds[i] = new Cloud();
		}
		text_size = MainActivity.height / 18f;
		max_w = MainActivity.width * 0.45f;
		paint.setTypeface(Game.main_font);
		paint.setTextSize(text_size);
	}

	/**
	 * Returns null when all four clouds are running, so callers must handle null.
	 */
	public static Cloud getFreeCloud() {
		for (int i = 0; i < clds.length; i++) {
			if (!clds[i].runing) return clds[i];
		}
		return null;
	}

	public static void DrawClouds(Canvas canvas) {
		for (int i = 0; i < clds.length; i++) {
			final Cloud c = clds[i];
			// A cloud that has typed nothing yet, or has just cleared, draws no bubble at all.
			if (c.runing && c.col_chr > 0) c.Draw(canvas);
		}
	}

	static class Cloud extends MainActivity.Task {
		private String text;
		private int pos; //next character of text
		private int after_delay;
		private boolean after_wait;
		private boolean shown, clear;
		private int pause; //runs to skip
		private int col_voice;

		private char[] chr; //shown characters
		private int col_chr;
		private int[] ln_start; //first character of each shown line
		private int col_ln;

		public Cloud() {
			vid = 4;
			run = new Runnable() {
				public void run() {
					step();
				}
			};
		}

		public void SetPars(Game.GamePerson obj, String text, int after_delay, boolean after_wait) {
			this.obj = obj;
			this.text = text;
			this.after_delay = after_delay;
			this.after_wait = after_wait;
			pos = 0;
			pause = 0;
			col_voice = 0;
			shown = false;
			clear = false;
			chr = new char[text.length()];
			ln_start = new int[text.length() + 1];
			col_chr = 0;
			col_ln = 1;
		}

		@Override public void Start() {
			super.Start(obj.say_speed);
			col_clds++;
		}

		@Override public void Stop(boolean avar) {
			// Say_ stops a person's cloud through this field, so a stopped cloud must not stay in it.
			if (obj != null && obj.cloud == this) obj.cloud = null;
			super.Stop(avar);
			col_clds--;
		}

		private void new_line() {
			ln_start[col_ln] = col_chr;
			col_ln++;
		}

		// One run: one character or one #-code.
		private void step() {
			if (pause > 0) {
				pause--;
				return;
			}
			// The clear takes effect only after the #c pause has run out, so the old text stays
			// readable for CLEAR_MS.
			if (clear) {
				col_chr = 0;
				col_ln = 1;
				clear = false;
			}
			final int len = text.length();
			if (pos >= len) {
				// The first time the end is reached the cloud only lingers. The next run finds
				// shown set and stops.
				if (shown) Stop(false);
				else {
					// All typed: linger after_delay, then the next run stops the cloud.
					shown = true;
					TaskDelay(after_delay);
					if (!after_wait) setWait(false);
				}
				return;
			}
			char c = text.charAt(pos++);
			if (c == '#' && pos < len && "npc".indexOf(text.charAt(pos)) >= 0) {
				c = text.charAt(pos++);
				if (c == 'n') new_line();
				else if (c == 'p') pause = PAUSE_MS / obj.say_speed;
				else {
					// Integer division gives the number of runs to skip. say_speed must not be 0.
					pause = CLEAR_MS / obj.say_speed;
					clear = true;
				}
				return;
			}
			final int ls = ln_start[col_ln - 1];
			// The wrap check applies to a space only after the line already has characters. A
			// wrapping space is dropped, not stored.
			if (c == ' ' && col_chr > ls) {
				// Wrap before a word that would make the line too wide.
				int e = pos;
				while (e < len && text.charAt(e) != ' ' && text.charAt(e) != '#') e++;
				// The word is measured from its leading space up to the next space or #-code, so
				// the space counts towards the width.
				if (paint.measureText(chr, ls, col_chr - ls) + paint.measureText(text, pos - 1, e) > max_w) {
					new_line();
					return;
				}
			}
			chr[col_chr++] = c;
			// Only non-space characters advance the counter, so the 1st, 4th, 7th... letters play
			// the voice.
			if (c != ' ' && (col_voice++ % 3) == 0) Game.playSound(20, 0, obj.say_sound_speed);
		}

		private void Draw(Canvas canvas) {
			final Game.GamePerson gp = obj;
			final int[] crd = gp.getCordsForTextCloud();
			final float s = Game.picman_scal;
			// A mirrored person is drawn flipped inside its footprint.
			final float tip_x = gp.x1 + s * (gp.mirror ? gp.width - crd[3] : crd[3]);
			final float tip_y = gp.y1 + s * (crd[1] + gp.picman.anim_dy[0]);
			final float side_x = gp.x1 + s * (gp.mirror ? gp.width - crd[2] : crd[2]);

			final float pad = text_size / 2, tail_h = text_size, tail_w = text_size * 0.8f;
			final float lh = paint.descent() - paint.ascent();
			float bw = 0;
			for (int i = 0; i < col_ln; i++) {
				final int st = ln_start[i], en = (i + 1 < col_ln) ? ln_start[i + 1] : col_chr;
				bw = Math.max(bw, paint.measureText(chr, st, en - st));
			}
			bw += 2 * pad;
			final float bh = col_ln * lh + 2 * pad;

			// Beside the head, towards the side the person faces, above the tail's tip.
			float l = gp.mirror ? side_x - bw : side_x;
			float t = tip_y - tail_h - bh;
			final float m = pad / 2;
			// Keeps the bubble m inside the screen. The left and top clamps come last, so a bubble
			// too big for the screen stays anchored at the left and top.
			if (l + bw > MainActivity.width - m) l = MainActivity.width - m - bw;
			if (l < m) l = m;
			if (t + bh > MainActivity.height - m) t = MainActivity.height - m - bh;
			if (t < m) t = m;
			rect.set(l, t, l + bw, t + bh);

			// The tail's base on the bottom edge, as near the tip as the round corners allow.
			float bx = Math.min(Math.max(tip_x, l + pad + tail_w / 2), l + bw - pad - tail_w / 2);
			path.reset();
			// The base sits 1 px inside the bottom edge, so the tail's fill overlaps the bubble
			// and no seam shows.
			path.moveTo(bx - tail_w / 2, rect.bottom - 1);
			path.lineTo(tip_x, tip_y);
			path.lineTo(bx + tail_w / 2, rect.bottom - 1);
			path.close();

			// Outline first, then the fill over its inner half and over the joint.
			paint.setColor(Color.DKGRAY);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Math.max(3, text_size / 6));
			canvas.drawRoundRect(rect, pad, pad, paint);
			canvas.drawPath(path, paint);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(rect, pad, pad, paint);
			canvas.drawPath(path, paint);

			paint.setColor(Color.BLACK);
			for (int i = 0; i < col_ln; i++) {
				final int st = ln_start[i], en = (i + 1 < col_ln) ? ln_start[i + 1] : col_chr;
				canvas.drawText(chr, st, en - st, l + pad, t + pad + i * lh - paint.ascent(), paint);
			}
		}
	}
}
