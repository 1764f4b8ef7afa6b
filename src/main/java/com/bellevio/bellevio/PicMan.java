package com.bellevio.bellevio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * An animated person composed from nine body tracks: 0 legs, 1 body, 2 head, 3 and 5 the arms
 * (hand 0 and hand 1), 7 eyes, 8 mouth (4 and 6 are not used). Figure coordinates are design
 * units with the origin at the hip centre, y down.
 */
public class PicMan {
	public static PackIMG pimg;
	public static Person[] pers;
	public static Garb[] garbs;
	public static Animation[] walk_anim;
	/**
	 * Indexed by a step's sound slot (0..5). -1 is silent, so no animation sound plays until a
	 * slot is set.
	 */
	public static final int[] animations_sounds = { -1, -1, -1, -1, -1, -1 };
	public static int col_aanms = 0;

	private static Animation[] animations;
	private static ActiveAnimation[] aanms;
	private static final Random rnd = new Random();

	// the art in IMG.bin is drawn in key colours, recoloured per person and garb
	private static final int KEY_CLOTH = 0xFFFF00FF, KEY_SKIN = 0xFF00FF00, KEY_HAIR = 0xFF0000FF;
	private static final String[] img_names = { "leg.png", "body.png", "head.png", "arm.png", "eye0.png", "eye1.png",
			"eye2.png", "eye3.png", "eye4.png", "mouth0.png", "mouth1.png", "mouth2.png", "mouth3.png", "mouth4.png",
			"pupil.png", "hat.png" };

	// legs: hip joints, pivot in leg.png, per frame the angle of each leg (degrees, + moves the foot to +x):
	// stand, swing, swing, spread, sitting
	private static final int[] LEG_JX = { -9, 9 };
	private static final int LEG_JY = 4, LEG_PX = 6, LEG_PY = 4;
	private static final int[][] leg_angs = { { 0, 0 }, { -22, -22 }, { 22, 22 }, { -25, 25 }, { -70, 70 } };
	// arms: shoulder (track 3 at +x, track 5 at -x), pivot and hand in arm.png, per frame the angle away from
	// the body: down, out, holding the cards, to the table, raised, on the head, sideways, low at the table
	private static final int ARM_JX = 20, ARM_JY = -50, ARM_PX = 6, ARM_PY = 5, HAND_Y = 50;
	private static final int[] arm_angs = { 10, 35, -35, 65, 155, 200, 100, 50 };
	// top-left of body and head on the figure; of hat, eyes and mouth on the head
	private static final int BODY_X = -24, BODY_Y = -56, HEAD_X = -20, HEAD_Y = -96;
	private static final int HAT_X = -2, HAT_Y = -8, EYES_X = 5, EYES_Y = 14, MOUTH_X = 11, MOUTH_Y = 30;
	// eye centres in the eye images; pupil offsets per pupil frame: centre, down, up aside, toward the table
	private static final int[] eye_cx = { 8, 22 };
	private static final int EYE_CY = 7;
	private static final int[][] pupil_d = { { 0, 0 }, { 0, 2 }, { -2, -1 }, { 2, 1 } };
	/**
	 * Frame counts per track: 0 for the unused tracks 4 and 6, five images each for eyes and
	 * mouth.
	 */
	private static final int[] col_kadrs = { leg_angs.length, 1, 1, arm_angs.length, 0, arm_angs.length, 0, 5, 5 };
	/**
	 * Eyes and mouth come after the head so they are drawn on it, and the arms come last so they
	 * cover the body.
	 */
	private static final int[] draw_order = { 0, 1, 2, 7, 8, 3, 5 };
	private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public final Person person;
	public final Garb garb;
	public final Bitmap[][] bt9 = new Bitmap[9][];
	public final int[][] imgs_w = new int[9][], imgs_h = new int[9][];
	public final int[] tails_dx = new int[9], tails_dy = new int[9];
	public final int[] kadrs = new int[9];
	public final int[] anim_dy = new int[9];
	public Bitmap main_bmp;
	public int main_bmp_h, center_x;
	public boolean need_rebuild, need_recalc_canvas;

	private final int[] def_kadrs = { 0, 0, 0, 0, 0, 0, 0, 1, 0 };
	private int pupil, def_pupil;
	private final Bitmap pupil_bmp;
	private Bitmap hat;
	final ObjThing[] hands = new ObjThing[2];
	private int org_y;
	private Canvas cnv;
	private final Matrix mtx = new Matrix();
	private final RectF rct = new RectF(), bnd = new RectF();
	private final float[] pt = new float[2], hand_x = new float[2], hand_y = new float[2];

	public PicMan(Person prs, Garb grb, Object unused1, Object unused2) {
		person = prs;
		garb = grb;
		// The returned images follow img_names order, and every index below relies on it.
		final Bitmap[] b = pimg.getImages(img_names, true);
		ChangeColors(b[0], KEY_CLOTH, grb.legs);
		ChangeColors(b[1], KEY_CLOTH, grb.body);
		ChangeColors(b[2], KEY_SKIN, prs.skin);
		ChangeColors(b[2], KEY_HAIR, prs.hair);
		ChangeColors(b[3], KEY_CLOTH, grb.body);
		ChangeColors(b[3], KEY_SKIN, prs.skin);
		if (grb.hat != 0) {
			hat = b[15];
			ChangeColors(hat, KEY_CLOTH, grb.hat);
		} else {
			// Without a hat the image is released at once and hat stays null, so compose skips it.
			b[15].recycle();
		}
		pupil_bmp = b[14];
		bt9[0] = new Bitmap[] { b[0] };
		bt9[1] = new Bitmap[] { b[1] };
		bt9[2] = new Bitmap[] { b[2] };
		bt9[3] = new Bitmap[] { b[3] };
		bt9[5] = bt9[3];
		bt9[7] = Arrays.copyOfRange(b, 4, 9);
		bt9[8] = Arrays.copyOfRange(b, 9, 14);

		// frame sizes, and where each track's first frame sits: on the figure, eyes and mouth on the head
		tails_dx[7] = EYES_X;
		tails_dy[7] = EYES_Y;
		tails_dx[8] = MOUTH_X;
		tails_dy[8] = MOUTH_Y;
		for (int t = 0; t < 9; t++) {
			if (bt9[t] == null) continue;
			imgs_w[t] = new int[col_kadrs[t]];
			imgs_h[t] = new int[col_kadrs[t]];
			for (int k = 0; k < col_kadrs[t]; k++) {
				bnd.setEmpty();
				// This measures the frame's bounds, including the pupils at the current pupil
				// frame.
				track(null, t, k);
				imgs_w[t][k] = Math.round(bnd.width());
				imgs_h[t][k] = Math.round(bnd.height());
				if (k == 0 && t < 7) {
					tails_dx[t] = Math.round(bnd.left);
					tails_dy[t] = Math.round(bnd.top);
				}
			}
		}

		ResetKadrsToDefs(true);
		RecalcCanvasSize_ONE_CALL_FROM_DRAW();
		Rebuild_ONE_CALL();
	}

	// draws track t at frame k on c (figure coordinates), or with c null adds its bounds to bnd;
	// mtx is left as the matrix of the last image
	private void track(Canvas c, int t, int k) {
		if (t == 0) {
			for (int i = 0; i < 2; i++) {
				mtx.setTranslate(LEG_JX[i] - LEG_PX, LEG_JY - LEG_PY);
				// The angle is negated because a positive Android rotation (y down) would move a
				// foot below the pivot to -x.
				mtx.postRotate(-leg_angs[k][i], LEG_JX[i], LEG_JY);
				put(c, bt9[0][0]);
			}
		} else if (t == 3 || t == 5) {
			final int s = t == 3 ? 1 : -1;
			mtx.setTranslate(s * ARM_JX - ARM_PX, ARM_JY - ARM_PY);
			// s mirrors the angle, so the same frame swings both arms away from the body.
			mtx.postRotate(-s * arm_angs[k], s * ARM_JX, ARM_JY);
			put(c, bt9[t][0]);
		} else if (t == 7 || t == 8) {
			final int x = HEAD_X + tails_dx[t], y = HEAD_Y + tails_dy[t];
			mtx.setTranslate(x, y);
			put(c, bt9[t][k]);
			// pupils only in open eyes
			if (t == 7 && k > 0) {
				// Centres the pupil on the eye centre plus its offset.
				final int r = pupil_bmp.getWidth() / 2;
				for (int i = 0; i < 2; i++) {
					mtx.setTranslate(x + eye_cx[i] + pupil_d[pupil][0] - r, y + EYE_CY + pupil_d[pupil][1] - r);
					put(c, pupil_bmp);
				}
			}
		} else {
			mtx.setTranslate(t == 1 ? BODY_X : HEAD_X, t == 1 ? BODY_Y : HEAD_Y);
			put(c, bt9[t][0]);
		}
	}

	private void put(Canvas c, Bitmap b) {
		if (c != null) {
			c.drawBitmap(b, mtx, paint);
		} else {
			rct.set(0, 0, b.getWidth(), b.getHeight());
			mtx.mapRect(rct);
			bnd.union(rct);
		}
	}

	// the whole figure from the current frames, with the hat and the things in the hands
	private void compose(Canvas c) {
		for (int t : draw_order) {
			if (bt9[t] == null) continue;
			track(c, t, kadrs[t]);
			if (t == 2 && hat != null) {
				mtx.setTranslate(HEAD_X + HAT_X, HEAD_Y + HAT_Y);
				put(c, hat);
			}
			if (t == 3 || t == 5) {
				pt[0] = ARM_PX;
				pt[1] = HAND_Y;
				// This relies on track() leaving mtx as the arm's matrix. It maps the hand point
				// of arm.png into figure coordinates.
				mtx.mapPoints(pt);
				hand_x[t == 3 ? 0 : 1] = pt[0];
				hand_y[t == 3 ? 0 : 1] = pt[1];
			}
		}
		// a thing's point (x1, y) lies on the hand
		for (int i = 0; i < 2; i++) {
			if (hands[i] == null) continue;
			mtx.setTranslate(hand_x[i] - hands[i].x1, hand_y[i] - hands[i].y);
			put(c, hands[i].bmp);
		}
	}

	/**
	 * Sizes main_bmp to the current pose: its bottom is the lowest point (the feet), center_x the
	 * body centre. The bitmap only grows, so a pose narrower than it leaves transparent space.
	 */
	public void RecalcCanvasSize_ONE_CALL_FROM_DRAW() {
		bnd.setEmpty();
		compose(null);
		// Example: bnd.left -33.4 gives center_x 34, so figure x 0 lands at bitmap x 34.
		center_x = (int) -Math.floor(bnd.left);
		org_y = (int) -Math.floor(bnd.top);
		main_bmp_h = (int) Math.ceil(bnd.bottom) + org_y;
		final int w = (int) Math.ceil(bnd.right) + center_x;
		// The bitmap is replaced only when the pose no longer fits. The new size is the max of old
		// and new, and the old bitmap is recycled.
		if (main_bmp == null || w > main_bmp.getWidth() || main_bmp_h > main_bmp.getHeight()) {
			int bw = w, bh = main_bmp_h;
			if (main_bmp != null) {
				bw = Math.max(bw, main_bmp.getWidth());
				bh = Math.max(bh, main_bmp.getHeight());
				main_bmp.recycle();
			}
			main_bmp = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
			cnv = new Canvas(main_bmp);
		}
		need_recalc_canvas = false;
		need_rebuild = true;
	}

	public void Rebuild_ONE_CALL() {
		main_bmp.eraseColor(Color.TRANSPARENT);
		cnv.save();
		cnv.translate(center_x, org_y);
		compose(cnv);
		cnv.restore();
		need_rebuild = false;
	}

	/**
	 * Current frames back to the defaults; with face also the eyes (track 7) and the pupils, which
	 * the blinking and glances otherwise own.
	 */
	public void ResetKadrsToDefs(boolean face) {
		for (int t = 0; t < 9; t++) {
			// Without face, the eye frame is left to blinking.
			if (t != 7 || face) kadrs[t] = def_kadrs[t];
		}
		if (face) pupil = def_pupil;
		need_recalc_canvas = true;
		need_rebuild = true;
	}

	public void setDefKadr(int track, int kadr) {
		def_kadrs[track] = kadr;
	}

	public int getEyeKadr(boolean def) {
		return def ? def_kadrs[7] : kadrs[7];
	}

	public void setEyeKadr(boolean def, byte kadr) {
		if (def) def_kadrs[7] = kadr;
		else kadrs[7] = kadr;
	}

	public int getPupilKadr(boolean def) {
		return def ? def_pupil : pupil;
	}

	public void setPupilKadr(boolean def, byte kadr) {
		if (def) def_pupil = kadr;
		else pupil = kadr;
	}

	public void SetThing(int hand, ObjThing thing) {
		// Clearing first removes this person from the old thing's holders before the new thing is
		// registered.
		clearHand(hand);
		hands[hand] = thing;
		thing.holders.add(this);
		need_recalc_canvas = true;
		need_rebuild = true;
	}

	public void clearHand(int hand) {
		if (hands[hand] != null) {
			hands[hand].holders.remove(this);
			hands[hand] = null;
			need_recalc_canvas = true;
			need_rebuild = true;
		}
	}

	/**
	 * 0 when the animation can run: the person has all its tracks and no running animation of
	 * this person holds one of them; 1 a track is missing, 2 a track is busy.
	 */
	public int testAnimation(Animation anim) {
		// Ensures every track this animation writes to kadrs has images.
		for (int t : anim.tracks) {
			if (bt9[t] == null) return 1;
		}
		for (ActiveAnimation aa : aanms) {
			if (aa.runing && aa.obj.picman == this && aa.is_busy_tracks(anim.tracks)) return 2;
		}
		return 0;
	}

	public void free() {
		clearHand(0);
		clearHand(1);
		for (Bitmap[] bs : bt9) {
			if (bs == null) continue;
			for (Bitmap b : bs) b.recycle();
		}
		pupil_bmp.recycle();
		if (hat != null) hat.recycle();
		main_bmp.recycle();
	}

	public static void Init(MainActivity app) {
		pers = new Person[73];
		pers[1] = new Person(0xFFF0C8A0, 0xFF5A3A1E);
		pers[68] = new Person(0xFFF5D0B0, 0xFFE8C040);
		pers[69] = new Person(0xFFD8A070, 0xFF202020);
		pers[70] = new Person(0xFFD8A070, 0xFFB03020);
		pers[71] = new Person(0xFFFFE0C8, 0xFF909090);
		pers[72] = new Person(0xFFFFE0C8, 0xFF402010);

		// clothing steps: the man 1, 38, 39; level 0: 40, 43, 44; level 1: 41, 41, 45, 46;
		// level 2: 42, 42, 47, 48, 46
		garbs = new Garb[49];
		garbs[1] = new Garb(0xFF283C64, 0xFF4070C0, 0xFF704020);
		garbs[38] = new Garb(0xFF283C64, 0xFFF0F0F0, 0);
		garbs[39] = new Garb(0xFF8C8C8C, 0xFFE0A0A0, 0);
		garbs[40] = new Garb(0xFF303030, 0xFFC03030, 0xFF202020);
		garbs[41] = new Garb(0xFF1E1E50, 0xFF2E8B57, 0xFFD2B48C);
		garbs[42] = new Garb(0xFF1E1E50, 0xFF800080, 0xFFC0C0C0);
		garbs[43] = new Garb(0xFF303030, 0xFFC03030, 0);
		garbs[44] = new Garb(0xFF303030, 0xFFF0F0F0, 0);
		garbs[45] = new Garb(0xFF1E1E50, 0xFF2E8B57, 0);
		garbs[46] = new Garb(0xFF1E1E50, 0xFFF0E68C, 0);
		garbs[47] = new Garb(0xFF1E1E50, 0xFF800080, 0);
		garbs[48] = new Garb(0xFF1E1E50, 0xFFF0F0F0, 0);

		// steps: time ms, sound slot, anim_dy[0], then a frame per track
		final int[][] jump = { { 100, 0, 0, 3 }, { 150, 4, -30, 0 }, { 150, 0, -15, 0 }, { 100, 0, 0, 3 } };
		animations = new Animation[] {
				new Animation("LEFT_HAND_TO_BOTTOM", new int[] { 3 },
						new int[][] { { 250, 1, 0, 3 }, { 200, 2, 0, 7 }, { 150, 0, 0, 1 } }),
				new Animation("SIT_DOWN", new int[] { 0, 3, 5 },
						new int[][] { { 150, 0, 0, 3, 1, 1 }, { 300, 2, 0, 4, 0, 0 } }),
				new Animation("DESPAIR", new int[] { 3, 5 }, new int[][] { { 200, 5, 0, 4, 4 }, { 700, 0, 0, 5, 5 } }),
				new Animation("DESPAIR+HANDS", new int[] { 0, 3, 5 },
						new int[][] { { 200, 0, 0, 3, 4, 4 }, { 700, 5, 0, 4, 5, 5 } }),
				new Animation("DONT-KNOW", new int[] { 3, 5, 8 },
						new int[][] { { 200, 0, 0, 1, 1, 1 }, { 600, 0, 0, 6, 6, 1 }, { 200, 0, 0, 1, 1, 1 } }),
				new Animation("ПЛЕЧИ", new int[] { 3, 5 },
						new int[][] { { 150, 0, 0, 1, 1 }, { 150, 0, 0, 6, 6 }, { 150, 0, 0, 1, 1 }, { 150, 0, 0, 6, 6 } }),
				new Animation("HAND_WIN", new int[] { 3 },
						new int[][] { { 150, 0, 0, 1 }, { 300, 3, 0, 4 }, { 200, 0, 0, 6 }, { 300, 0, 0, 4 } }),
				new Animation("JUMP", new int[] { 0 }, jump),
				new Animation("JUMP2", new int[] { 0 }, new int[][] { jump[0], jump[1], jump[2], jump[3], jump[0],
						jump[1], jump[2], jump[3] }),
				new Animation("JUMP+HANDS", new int[] { 0, 3, 5 }, new int[][] { { 100, 0, 0, 3, 1, 1 },
						{ 150, 4, -30, 0, 4, 4 }, { 150, 0, -15, 0, 4, 4 }, { 100, 0, 0, 3, 1, 1 } }) };
		walk_anim = new Animation[] {
				new Animation("WALK", new int[] { 0 },
						new int[][] { { 150, 0, 0, 1 }, { 150, 0, 0, 0 }, { 150, 0, 0, 2 }, { 150, 0, 0, 0 } }),
				new Animation("WALK+HANDS", new int[] { 0, 3, 5 }, new int[][] { { 150, 0, 0, 1, 0, 1 },
						{ 150, 0, 0, 0, 2, 2 }, { 150, 0, 0, 2, 1, 0 }, { 150, 0, 0, 0, 2, 2 } }) };

		aanms = new ActiveAnimation[8];
		for (int i = 0; i < aanms.length; i++) aanms[i] = new ActiveAnimation();
	}

	public static Animation findAnimation(String name) {
		for (Animation a : animations) {
			if (a.name.equals(name)) return a;
		}
		return null;
	}

	public static ActiveAnimation getFreeActiveAnimation() {
		for (ActiveAnimation aa : aanms) {
			if (!aa.runing) {
				col_aanms++;
				return aa;
			}
		}
		return null;
	}

	/**
	 * An index in 0..col-1, drawn with probability proportional to weights.
	 */
	public static int rnd2(int[] weights, int col) {
		int sum = 0;
		for (int i = 0; i < col; i++) sum += weights[i];
		// nextInt throws if sum is 0 or less. Example: weights {1, 3}: r 0 gives 0, r 1..3 gives
		// 1.
		int r = rnd.nextInt(sum);
		int i = 0;
		while (r >= weights[i]) {
			r -= weights[i];
			i++;
		}
		return i;
	}

	public static void ChangeColors(Bitmap bmp, int from, int to) {
		final int w = bmp.getWidth(), h = bmp.getHeight();
		final int[] px = new int[w * h];
		bmp.getPixels(px, 0, w, 0, 0, w, h);
		for (int i = 0; i < px.length; i++) {
			// Only exact ARGB matches are replaced. Pixels of other colours, such as blended
			// edges, keep their colour.
			if (px[i] == from) px[i] = to;
		}
		bmp.setPixels(px, 0, w, 0, 0, w, h);
	}

	public static int GetDarknetColor(int color, int amount) {
		// Each channel is lowered and floored at 0, and alpha is kept. Example: red 0x30 with
		// amount 0x40 gives 0.
		return Color.argb(Color.alpha(color), Math.max(Color.red(color) - amount, 0),
				Math.max(Color.green(color) - amount, 0), Math.max(Color.blue(color) - amount, 0));
	}

	public static class Person {
		final int skin, hair;

		Person(int skin, int hair) {
			this.skin = skin;
			this.hair = hair;
		}
	}

	// the colours a garb gives: legs (trousers), body and arms (shirt), hat (0: none)
	public static class Garb {
		final int legs, body, hat;

		Garb(int legs, int body, int hat) {
			this.legs = legs;
			this.body = body;
			this.hat = hat;
		}
	}

	public static class Animation {
		final String name;
		final int[] tracks;
		final int[][] steps;

		Animation(String name, int[] tracks, int[][] steps) {
			this.name = name;
			this.tracks = tracks;
			this.steps = steps;
		}
	}

	/**
	 * A thing held in a hand; setBmp makes every person holding it rebuild.
	 */
	public static class ObjThing {
		public int vid, x1, y;
		private Bitmap bmp;
		private final ArrayList<PicMan> holders = new ArrayList<PicMan>();

		public ObjThing(int w, int h) {
			bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}

		public Bitmap getBmp() {
			return bmp;
		}

		public void setBmp(Bitmap b) {
			bmp = b;
			for (PicMan pm : holders) pm.need_rebuild = true;
		}
	}

	/**
	 * Plays an animation on its person: each run shows the next step on the animation's tracks,
	 * then waits the step's time; repeat -1 is endless.
	 */
	public static class ActiveAnimation extends MainActivity.Task {
		public boolean need_reset_kadrs = true;
		private Animation anim;
		private int repeat, step, hook_kadr;
		private Runnable hook;

		public ActiveAnimation() {
			vid = 3;
			run = new Runnable() {
				public void run() {
					// Reaching the end means the last step's delay has passed. repeat 0 and 1 both
					// play once, and -1 never reaches 0.
					if (step == anim.steps.length) {
						if (repeat > 0) repeat--;
						if (repeat == 0) {
							Stop(false);
							return;
						}
						step = 0;
					}
					final PicMan pm = obj.picman;
					final int[] st = anim.steps[step];
					// Step layout: st[3 + i] is the frame for anim.tracks[i].
					for (int i = 0; i < anim.tracks.length; i++) pm.kadrs[anim.tracks[i]] = st[3 + i];
					pm.anim_dy[0] = st[2];
					if (animations_sounds[st[1]] != -1) Game.playSound(animations_sounds[st[1]], 0, 1f);
					// The hook fires each time step hook_kadr is shown, on every repeat.
					if (hook != null && hook_kadr == step) hook.run();
					pm.need_recalc_canvas = true;
					pm.need_rebuild = true;
					// The step's delay is set before step++, so the next run starts after this
					// step's time.
					TaskDelay(st[0]);
					step++;
				}
			};
		}

		public void Set(Game.GamePerson gp, Animation a, int rep) {
			obj = gp;
			anim = a;
			repeat = rep;
			step = 0;
			wait = true;
			need_reset_kadrs = true;
			TaskDelay(50);
		}

		public void setHook(int kadr, Runnable r) {
			hook_kadr = kadr;
			hook = r;
		}

		public boolean is_busy_tracks(int[] tracks) {
			for (int t : anim.tracks) {
				for (int u : tracks) {
					if (t == u) return true;
				}
			}
			return false;
		}

		// super.Stop clears obj, so the person is put back first
		@Override
		public void Stop(boolean avar) {
			final PicMan pm = obj.picman;
			if (need_reset_kadrs) {
				// When need_reset_kadrs is false, the person keeps the last pose.
				for (int t : anim.tracks) pm.kadrs[t] = pm.def_kadrs[t];
			}
			Arrays.fill(pm.anim_dy, 0);
			pm.need_recalc_canvas = true;
			pm.need_rebuild = true;
			hook = null;
			col_aanms--;
			super.Stop(avar);
		}
	}
}
