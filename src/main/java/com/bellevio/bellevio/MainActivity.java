/*
 * Runs a game on a SurfaceView driven by one background thread that acts as a cooperative task
 * scheduler. onCreate fills static fields shared by the whole game and builds the view. When the
 * surface is created, a DrawThread first paints a splash image and calls Init once. It then loops:
 * it sleeps while polling touch and key input handed over from the UI thread, and advances each
 * registered Task whose tick count reaches its period. It then advances the script while no task
 * waits, compacts the task array, rederives the base tick from the task periods, and redraws when
 * any task ran. Tasks enter and leave the static array through Start and Stop, which throw while
 * tasks_blocked is set.
 */
package com.bellevio.bellevio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Random;

public class MainActivity extends Activity
{
	public static AssetManager assets;
	public static Context context;
	public static SharedPreferences settings;
	public static MySurfaceView MSV;
	public static Random rnd;
	public static Sprite fon_img;
	public static int width, height;
	static Game game;
	static Bomda bmd;
	public static RelativeLayout rl;

	//для Toast
	public static String toast_text;
	/**
	 * Runs on the UI thread; clearing toast_text after showing means a second post with no new
	 * text shows nothing.
	 */
	public static final Runnable show_toast = new Runnable()
	{
		public void run()
		{
			if(toast_text!=null)
			{
				Toast tst = Toast.makeText(context, toast_text, Toast.LENGTH_LONG);
				tst.setGravity(Gravity.CENTER, 0, 0);
				tst.show();
				toast_text=null;
			}
		}
	};
	/**
	 * Callable from any thread; the text goes through one static field, so two calls before the UI
	 * thread runs show only the last text.
	 */
	public void show_toast(String txt)
	{
		toast_text=txt;
		runOnUiThread(show_toast);
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		rnd = new Random();
		assets=getResources().getAssets();
		context=getApplicationContext();
		settings = getPreferences(MODE_PRIVATE);
		Display displ = getWindowManager().getDefaultDisplay();
		width=displ.getWidth();
		height=displ.getHeight();
		fon_img = new Sprite(); //экранная заставка
		fon_img.bmp = Sprite.loadImage(assets, "logo.png");
		fon_img.setSize(width, height);
		MSV = new MySurfaceView(this);

		DisplayMetrics dm = new DisplayMetrics();
		displ.getMetrics(dm);

		// Width in density-independent units, computed in float; for example 1080 px at density
		// 2.625 gives about 411, so the wide branch is taken.
		if(width/dm.density >= 400) //широкий экран
		{
			bmd = new Bomda(this, true, dm);
			rl = new RelativeLayout(this);
			// adView may be null, and then the layout holds only the surface view.
			if(bmd.adView!=null) rl.addView(bmd.adView, bmd.adParams);
			rl.addView(MSV);
			setContentView(rl);
		}
		else //узкий экран
		{
			bmd = new Bomda(this, false, dm);
			setContentView(MSV);
		}
	}
	@Override public void onPause()
	{
		// The sound pool is paused and resumed only when the first setting is 1, in both onPause
		// and onResume.
		if(Game.SaveState.game_settings[0]==1)
		{
			Game.sound_pool.autoPause();
		}
		Game.SaveState.save_state();
		super.onPause();
		bmd.onPause();
	}
	@Override public void onResume()
	{
		if(Game.SaveState.game_settings[0]==1)
		{
			Game.sound_pool.autoResume();
		}
		super.onResume();
		bmd.onResume();
	}
	@Override protected void onDestroy()
	{
		Game.stop_all_sounds();
		Game.onDestroy();
		super.onDestroy();
		bmd.onDestroy();
		// Ends the process, so all static fields start fresh on the next launch.
		System.exit(0);
	}


	private static final int MAX_TASKS = 20;

	class DrawThread extends Thread
	{
		public volatile boolean runFlag = false;
		private SurfaceHolder surfaceHolder;

		public DrawThread(SurfaceHolder surfaceHolder, Resources resources)
		{
			this.surfaceHolder = surfaceHolder;
		}

		public void run()
		{
			Canvas canvas = null;
			// Splash phase: if lockCanvas returns null, drawing throws, the exception is
			// swallowed, fon_img stays set and the attempt repeats after a second.
			while(fon_img!=null)
			{
				try
				{
					canvas = surfaceHolder.lockCanvas(null);
					synchronized(surfaceHolder)
					{
						drawFonInit(canvas);
						fon_img.free();
						fon_img = null;
					}
				}
				catch(NullPointerException npe)
				{
				}
				finally
				{
					if(canvas!=null)
					{
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
					// fon_img is static, so a thread started for a recreated surface skips this
					// loop and Init runs once per process.
					if(fon_img==null)
					{
						//первый запуск
						Init();
					}
					try
					{
						sleep(1000);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
			if(ScriptManager.script_mode == ScriptManager.SCM_MAIN_MENU)
			{
				Game.scr_res = -1;
				UI.reset();
				avar_next_scm();
			}

			// Forces RecalcDelays_ on the first pass; 100 ms is only the starting base tick.
			need_recalc_delays = true;
			long previous = System.currentTimeMillis(); //точка отсчета
			delay = 100;
			need_check_wait = true;
			while(runFlag)
			{
				long now = System.currentTimeMillis();
				long elapsedTime = now-previous;
				// delay2 is what remains of the base tick after the previous pass's work: with
				// delay 100, a 30 ms pass leaves 70 and a 150 ms pass leaves 0.
				delay2 = delay; //счетчик - сколько подождать прежде чем проверить скрипт
				if(elapsedTime > delay2) delay2 = 0;
				else delay2-=elapsedTime;
				if(delay2<0) delay2 = 200;

				// Waits over 200 ms are split into 50 ms slices counted in tmp_delay so input
				// stays responsive. For delay 500 that is ten slices. Otherwise tmp_delay is huge,
				// so the loop ends after one sleep.
				if(delay2>200)
				{
					delay2 = 50;
					tmp_delay=0;
				}
				else tmp_delay=999999;

				// delay -1 means no timed tasks; the loop then only polls every 50 ms and leaves
				// on input or on runFlag going false.
				if(delay==-1) delay2=50;
				try
				{
					while(true)
					{
						sleep(delay2);

						tmp_delay+=delay2;
						if(touch_x!=-1 && touch_y!=-1) //опрос сенсорного экрана
						{
							int tx, ty, ta;
							// Same lock as onTouchEvent, so x, y and action are read as one
							// consistent touch.
							synchronized(MainActivity.class)
							{
								tx=touch_x; ty=touch_y; ta=touch_act;
								touch_x=-1;
								touch_y=-1;
							}
							// A true result ends the wait early so tasks tick at once.
							boolean alarm = game.OnTouch(tx, ty, ta);
							if(alarm) break;
						}
						if(keyCode!=-1) //опрос key
						{
							boolean alarm = game.OnKey(keyCode);
							keyCode=-1;
							if(alarm) break;
						}

						if(!runFlag) break;
						if(delay<0) continue; //без задержки ждем только ввода

						if(tmp_delay>=delay)
						{
							break;
						}
					}
				}
				catch(InterruptedException e) {e.printStackTrace();}
				int col_iters = 0;
				int col_iters_scene = 0;
				int col_actual = 0;
				int col_actual0 = 0;
				now = previous = System.currentTimeMillis(); //точка отсчета
				tasks_blocked = false;
				// Snapshot of the count, so tasks appended by running tasks first run on the next
				// pass.
				int old_col_tasks = col_tasks;
				for(int i=0; i<old_col_tasks; i++)
				{
					Task tsk = tasks[i];
					if(tsk == null || tsk.dly<0) continue;
					col_actual++;
					if(tsk.start_delay>0)
					{
						// Counted down by the base tick; start_delay 250 with delay 100 skips
						// three passes (250, 150, 50, then -50).
						tsk.start_delay-=delay;
						if(tsk.start_delay>0) continue;
					}

					tsk.tick++;
					if(tsk.tick>=tsk.col_tick)
					{
						// Start_ sets ip to -1, so the first run sees ip 0 and onFirstRun fires
						// exactly once before it.
						tsk.ip++;
						if(tsk.ip==0 && tsk.onFirstRun != null)
						{
							tsk.onFirstRun.run();
							tsk.onFirstRun = null;
						}
						tsk.run.run();
						tsk.tick=0;
						col_iters++;
						if(tsk.user==0)
						{
							col_iters_scene++;
						}
					}
					if(tsk.tick==0 || tsk.prioritet>0) col_actual0++;
				}
				// Switches to the optimal base tick only when every timed task is at tick 0 or has
				// priority, so no partial count is rescaled mid-period.
				if(optimal_delay!=delay && col_actual==col_actual0)
				{
					//пересчитать задержки (дельты) оптимальными
					need_recalc_delays = true;
				}
				if(need_check_wait)
				{
					// Advances the script until some task waits; a reset requested during an
					// iteration is applied right after it.
					while(!NeedWait())
					{
						Game.nextScriptIteration();
						if(reset_all_tasks != -1) reset_all_tasks_and();
					}
					need_check_wait = false;
				}
				// From here until the next pass, Start and Stop throw, so the array is not changed
				// while it is compacted and drawn.
				tasks_blocked = true;

				//пересбор массива tasks
				int col_del = 0;
				for(int i=0; i<col_tasks; i++)
				{
					if(tasks[i] == null) col_del++;
				};
				if(col_del>0)
				{
					//перемещаем 0 ячейки в конец массива
					boolean ok;
					do
					{
						ok = true;
						// Stop leaves null holes; these are bubbled to the end, keeping live
						// order: [A, null, B] becomes [A, B, null] and col_tasks goes from 3 to 2.
						for(int i=0; i<col_tasks-1; i++)
						{
							if(tasks[i] == null && tasks[i+1] != null)
							{
								tasks[i] = tasks[i+1];
								tasks[i+1] = null;
								ok = false;
							}
						}
					} while(!ok);
					col_tasks = col_tasks - col_del;
					need_recalc_delays = true;
				}
				if(need_recalc_delays)
				{
					//пересчитаем оптимальные задержки
					RecalcDelays_();
					need_recalc_delays=false;
				}

				// Redraws only if a task ran. The scene is drawn only if a task with user 0 ran,
				// and the overlays go on top of whatever the canvas holds.
				if(col_iters>0)
				{
					canvas = null;
					try
					{
						canvas = surfaceHolder.lockCanvas(null);
						synchronized(surfaceHolder)
						{
							if(col_iters_scene>0) //если отработали задачи сцены
							{
								Game.DrawScene(canvas);
							}
							if(UI.bmp_y<height)
							{
								canvas.drawBitmap(UI.bmp_ui, 0, UI.bmp_y, null);
							}
							if(Game.CPU_dmns_bmp.visible)
							{
								canvas.drawBitmap(Game.CPU_dmns_bmp.bmp, Game.CPU_dmns_bmp.x, Game.CPU_dmns_bmp.y, null);
							}

							if(Clouds.col_clds>0)
							{
								Clouds.DrawClouds(canvas);
							}
						}
					}
					catch(NullPointerException npe)
					{
					}
					finally
					{
						if(canvas != null)
						{
							surfaceHolder.unlockCanvasAndPost(canvas);
						}
					}
				}
			}
		}
	};
	private static boolean need_recalc_delays = false;
	private static int optimal_delay;
	public static int keyCode = -1;
	public static int touch_x = -1;
	public static int touch_y = -1;
	public static int touch_act = 0;

	@Override public boolean onKeyDown(int keyCode, KeyEvent keyevent)
	{
		// Back is consumed and handed to the draw thread, except in the init and main-menu script
		// modes, where the default handling finishes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK && ScriptManager.script_mode!=ScriptManager.SCM_INIT && ScriptManager.script_mode!=ScriptManager.SCM_MAIN_MENU)
		{
			MainActivity.keyCode = keyCode;
			return true;
		}

		return super.onKeyDown(keyCode,keyevent);
	}

public static void drawFonInit(Canvas canvas)
{
	Matrix tmp_matr = new Matrix();
	tmp_matr.setScale(fon_img.scal_x, fon_img.scal_y);
	tmp_matr.postTranslate(0, 0);
	canvas.drawBitmap(fon_img.bmp, tmp_matr, null);
}
public void Init()
{
	Game.main_font = Typeface.createFromAsset(assets, "impact.ttf");
	game = new Game();
	game.Init(this);
}

	//для скриптового ждуна
	public static boolean NeedWait()
	{
		for(int i=0; i<col_tasks; i++)
		{
			if(tasks[i] != null && tasks[i].wait)
			{
				return true;
			}
		}
		return false;
	}
	public static int reset_all_tasks = -1;
	/**
	 * Dereferences each of the first col_tasks slots without a null check, so it relies on a
	 * compacted array. Clearing wait, nextTask and onStop lets the script move on.
	 */
	public static void avar_next_scm()
	{
		for(int i=0; i<col_tasks; i++)
		{
			tasks[i].wait = false;
			tasks[i].nextTask = null;
			tasks[i].onStop = null;
		}
		need_check_wait = true;
	}
	/**
	 * Stops every task through the chain-only path without callbacks, then sets the script mode to
	 * the requested value stored in reset_all_tasks.
	 */
	private static void reset_all_tasks_and()
	{
		for(int i=0; i<col_tasks; i++)
		{
			if(tasks[i] != null)
			{
				tasks[i].Stop(true);
				tasks[i] = null;
			}
		}
		col_tasks = 0;
		PicMan.col_aanms = 0;
		Clouds.col_clds = 0;
		ScriptManager.script_mode = reset_all_tasks;
		reset_all_tasks = -1;
		Game.scr_res = -1;
		need_check_wait = true;
	}

	private static int delay=0;
	private static final Task tasks[] = new Task [MAX_TASKS];
	private static int col_tasks=0;
	private static boolean tasks_blocked = false;
	private static int delay2; //счетчик
	public static int tmp_delay;
	private static boolean need_check_wait = false;

	//наибольший общий делитель задержек
	public static int GreatestCommonDivisor(int[] v, int size)
	{
		int min;
		int col_d;
		int col_0;

		do
		{
			min = Integer.MAX_VALUE;
			for(int i=0;i<size;i++)if(min>v[i] && v[i]>0) min=v[i];
			col_d = 0;
			col_0 = 0;
			for(int i=0;i<size;i++) if(v[i]!=min && v[i]>0)
			{
				 col_d++;
				 v[i]%=min;
				 if(v[i]==0) col_0++;
			}
		} while(col_d!=col_0);
		return min;
	}
	/**
	 * Like avar_next_scm, reads every slot without a null check; returns the first match in array
	 * order.
	 */
	public static Task getFirstTasks(int vid)
	{
		for(int i=0; i<col_tasks; i++)
		{
			if(tasks[i].vid == vid)
			{
				return tasks[i];
			}
		}
		return null;
	}
	public static void setWaitFor(int vid_task, boolean _wait)
	{
		for(int i=0; i<col_tasks; i++)
		{
			if(tasks[i] != null && tasks[i].vid == vid_task)
			{
				tasks[i].setWait(_wait);
			}
		}
	}
	//задачи объекта (vid<0 - любого вида), null если нет ни одной
	public static Task[] getTasks(Game.GamePerson obj, int vid)
	{
		// Sized col_tasks, so any slots after the matches stay null.
		Task[] res = new Task[col_tasks];
		int col = 0;
		for(int i=0; i<col_tasks; i++)
		{
			if(tasks[i] != null && tasks[i].obj == obj && (vid<0 || tasks[i].vid == vid))
			{
				res[col] = tasks[i];
				col++;
			}
		}
		if(col<=0) res = null;
		return res;
	}
	private static final int rc_mass[] = new int[MAX_TASKS];
	/**
	 * Rederives the base tick as the GCD of the timed periods. It only lowers delay, unless every
	 * task is aligned; delay 0 becomes 500 and no timed tasks gives -1.
	 */
	private static void RecalcDelays_()
	{
		int col = 0;
		int tick0 = 0;

		for(int i=0; i<col_tasks; i++)
		{
			Task t = tasks[i];
			if(t.dly<0)continue;
			if(t.tick==0 || t.prioritet>0) tick0++;
			rc_mass[col] = t.dly;
			col++;
		}
		if(col==0) delay=-1;
		else
		{
			if(col>1) optimal_delay = GreatestCommonDivisor(rc_mass, col);
			else optimal_delay = rc_mass[0];
			if(optimal_delay<delay || tick0==col) delay = optimal_delay;
			if(delay==0) delay = 500;
			else
			{
				for(int i=0; i<col_tasks; i++)
				{
					Task t = tasks[i];
					if(t.dly<0) continue;
					int old_col_tick = t.col_tick;
					t.col_tick = t.dly / delay;
					// Keeps progress in proportion: dly 300 moving from base 100 to 50 changes
					// col_tick from 3 to 6 and tick 2 to 4. A new task has col_tick 0; 0/0 in
					// float is NaN and Math.round gives 0.
					t.tick=Math.round(1.f*t.tick*t.col_tick/old_col_tick);
					if(t.tick==t.col_tick) t.tick=0;
				}
			}
		}
	}

	public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback
	{
		private DrawThread drawThread;

		public MySurfaceView(Context context)
		{
			super(context);
			getHolder().addCallback(this);
		}
		public void surfaceCreated(SurfaceHolder holder)
		{
			// Creates and starts a fresh thread for every new surface; thread state is not reused.
			MainActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			drawThread = new	DrawThread(getHolder(), getResources());
			drawThread.runFlag = true;
			drawThread.start();
		}
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			// Waits until the thread leaves its loop, which can take up to one sleep slice, so no
			// frame is drawn to a released surface; interrupts just retry the join.
			boolean retry = true;
			drawThread.runFlag = false;
			while(retry)
			{
				try
				{
					drawThread.join();
					retry = false;
				}
				catch (InterruptedException ie) {}
			}
		}
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
		}
		@Override public boolean onTouchEvent(MotionEvent event)
		{
			// Only presses are recorded; a later press before the draw thread polls replaces the
			// earlier one.
			if(event.getAction()==MotionEvent.ACTION_DOWN)
			{
				synchronized(MainActivity.class)
				{
					touch_act = event.getAction();
					touch_x=(int)event.getX();
					touch_y=(int)event.getY();
				}
			}
			return true;
		}
	}


	/**
	 * A scheduled unit of work. dly -1 means untimed: it is never run and is left out of the GCD,
	 * but its wait flag still holds the script.
	 */
	static class Task
	{
		//для планировщика ядра
		protected int vid = 0;
		protected int prioritet = 0;
		private int dly = -1;
		private int tick = 0;
		private int col_tick = 0;
		public int start_delay; //задержка запуска
		protected boolean runing = false;
		protected boolean wait = true;
		protected int ip; //text array intstruction pointer

		public Runnable onStop = null;
		public Runnable onFirstRun = null;
		public Task nextTask = null;
		public Runnable run;
		Game.GamePerson obj = null;

		private Task childs[] = new Task[5];
		private int col_childs = 0;
		public void addChild(Task childTask)
		{
			// At most four children are kept; later calls are ignored.
			if(col_childs<childs.length-1)
			{
				childs[col_childs] = childTask;
				col_childs++;
			}
		}
		public void setWait(boolean w)
		{
			// Clearing a wait sets need_check_wait, so the script advances on the next pass;
			// running children follow the same flag.
			if(wait && !w) need_check_wait = true;
			wait = w;
			//к чилдам ссылочку поправить
			for(int i=0; i<col_childs; i++)
			{
				if(childs[i]!=null && childs[i].runing)
				{
					childs[i].wait = w;
				}
			}
		}
		public void StartDelay(int run_dly_)
		{
			start_delay = run_dly_;
			//к чилдам ссылочку поправить
			for(int i=0; i<col_childs; i++)
			{
				if(childs[i]!=null && childs[i].runing)
				{
					childs[i].start_delay = run_dly_;
				}
			}
		}
		public void Start(int dly_)
		{
			dly = dly_;
			Start_();
		}
		public void Start()
		{
			Start_();
		}
		public int getTaskDelay()
		{
			return dly;
		}
		private void Start_()
		{
			// Appends at col_tasks; ip -1 makes the first run see ip 0.
			if(runing) throw new NullPointerException("ZOLTAN ALREDY RUNIG");
			if(tasks_blocked) throw new NullPointerException("ZOLTAN TASKS BLOCKED");
			runing = true;
			ip = -1; //нулевое выполнение - начальная инициализация
			tick = 0;
			//добавляем в список задач
			tasks[col_tasks] = this;
			col_tasks++;
			need_recalc_delays = true;
		}
		public void Stop(boolean avar)
		{
			// A normal stop leaves a null slot for compaction, runs onStop, then starts nextTask
			// with this task's wait flag. The emergency path only stops the chain, without
			// callbacks.
			if(!avar)
			{
				if(!runing) throw new NullPointerException("ZOLTAN ALREDY STOP");
				if(tasks_blocked) throw new NullPointerException("ZOLTAN TASKS BLOCKED");
				//удаляем из списка задач
				//таску в списке, записать нуль, т.е. удалить ссылку
				for(int i=0; i<col_tasks; i++)
				{
					if(tasks[i] == this)
					{
						tasks[i] = null;
						break;
					}
				}
				if(onStop!=null) onStop.run();
				if(nextTask!=null) //цепочка такас
				{
					nextTask.wait = wait;
					nextTask.Start();
				}
			}
			else
			{
				if(nextTask!=null)
				{
					nextTask.Stop(true);
				}
			}
			runing = false;
			obj = null;
			onStop = null;
			nextTask = null;
			onFirstRun = null;
			// A stopping task that held the script asks for a new wait check.
			if(wait) need_check_wait = true;
			start_delay = 0;
			for(int i=0; i<col_childs; i++) childs[i] = null;
			col_childs = 0;
		}

		public int user = 0;
		public Task(Runnable rnb)
		{
			run = rnb;
		}
		public Task()
		{
		}
		public Task(int dly_, Runnable rnb)
		{
			dly = dly_;
			run = rnb;
		}

		public void TaskDelay(int dly_)
		{
			if(dly!=dly_)
			{
				this.dly = dly_;
				// Going untimed resets the tick counters; a running task asks for a recalculation
				// of the base tick.
				if(this.dly==-1)
				{
					col_tick = 0;
					this.tick = 0;
				}
				if(runing) need_recalc_delays = true;
			}
		}
	};
}
