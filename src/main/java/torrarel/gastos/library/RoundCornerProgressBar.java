package torrarel.gastos.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain rounded bar: the whole width in the background colour, and progress/max of it in the
 * progress colour.
 */
public class RoundCornerProgressBar extends View {

    private float max = 100;
    private float progress = 0;
    private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radio = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radio, radio, backgroundPaint);

        // Nothing to show with no maximum; a progress above it fills the whole bar
        if (max > 0 && progress > 0) {
            rect.right = getWidth() * Math.min(progress / max, 1f);
            canvas.drawRoundRect(rect, radio, radio, progressPaint);
        }
    }
}
