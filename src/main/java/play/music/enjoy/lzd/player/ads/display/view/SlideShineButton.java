/*
 * Button that paints a shine band sliding across its face. A ShineThread advances a shared frame
 * counter every frameDelay ms and posts to a main-looper Handler. That Handler invalidates the
 * view, so onDraw paints a tilted gradient at the frame's position. After each sweep the thread
 * pauses one second, and a thread keeps looping only while the view is attached and no newer
 * thread has replaced it.
 */
package play.music.enjoy.lzd.player.ads.display.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

@SuppressLint("DrawAllocation")
public class SlideShineButton extends Button {
    private int frameCounter = 0;
    private int frameDelay = 30;
    private int frameCount = 30;
    /**
     * Band width in pixels: it starts at 150, and each draw resets it to a quarter of the view
     * width.
     */
    private int shineWidth = 150;
    // Set only while attached, so a thread started at inflate ends unless the view is attached.
    private volatile boolean running = false;
    // The newest thread; an older one ends when it sees it has been replaced.
    private volatile Thread shineThread;
    private Handler redrawHandler;
    private Paint shinePaint;
    private Matrix gradientMatrix;


    public SlideShineButton(Context context) {
        this(context, null);
    }

    public SlideShineButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShineButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Messages come from the shine thread, so invalidate is routed through the main looper,
        // where view calls must run.
        redrawHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                invalidate();
            }
        };

        gradientMatrix = new Matrix();
        gradientMatrix.setRotate(40f);
        shinePaint = new Paint();
        shinePaint.setAntiAlias(true);
    }

    @Override
    protected void onAttachedToWindow() {
        running = true;
        shineThread = new ShineThread();
        shineThread.start();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With frameCount 30, counter 31 gives index 0 and counter 59 gives 28. At 60 the thread
        // pauses, resets the counter to 30, and index 29 is drawn; then 31 starts the next sweep.
        final int frameIndex = (frameCounter - 1) % frameCount;
        // The sum is divided as integers before it becomes a float, and it uses the previous
        // draw's shineWidth. For a 300 px button this gives (300+300)/30 = 20 on the first draw
        // and (300+150)/30 = 15 after that.
        final float frameStep = (getWidth() + shineWidth * 2) / frameCount;
        shineWidth = getWidth() / 4;

        // The band spans index*step to index*step + shineWidth. Both end colors have zero alpha
        // and the middle one is half-opaque. drawPaint then fills the whole canvas with this
        // shader over the text already drawn.
        final LinearGradient gradient =
                new LinearGradient(shineWidth + frameIndex * frameStep, 0, frameIndex * frameStep, 0,
                        new int[]{0xFAFAFA, 0x80FAFAFA, 0xFAFAFA},
                        new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
        gradient.setLocalMatrix(gradientMatrix);

        shinePaint.setShader(gradient);
        canvas.drawPaint(shinePaint);
    }

    @Override
    protected void onFinishInflate() {
        shineThread = new ShineThread();
        shineThread.start();
        super.onFinishInflate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    class ShineThread extends Thread {
        public ShineThread() {
            // Each new thread restarts the sweep, so its first drawn frame is index 0.
            frameCounter = frameCount;
        }

        @Override
        public void run() {
            try {
                while (running && shineThread == this) {
                    frameCounter++;
                    sleep(frameDelay);
                    if (frameCounter > 0 && frameCounter % frameCount == 0) {
                        sleep(1000L);
                        frameCounter = frameCount;
                    }
                    redrawHandler.obtainMessage().sendToTarget();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
