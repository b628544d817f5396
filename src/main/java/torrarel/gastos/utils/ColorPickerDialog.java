/*
 * Shows a dialog where the user builds a colour from hue, saturation and value. The constructor
 * splits the starting colour into the shared hsv array, and each bar writes its component back
 * into that array and repaints the preview. The positive button converts the array into the colour
 * handed to the listener; cancelling never calls it.
 */
package torrarel.gastos.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import torrarel.gastos.R;

/**
 * A dialog to make a color of one's own: a preview over three bars for hue (0-360), saturation
 * and value (0-100). Aceptar hands the color shown to the listener.
 */
public class ColorPickerDialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final Context context;
    private final OnColorSelectedListener listener;
    /**
     * Shared by every bar's listener and the positive button; a component whose bar is never moved
     * keeps the exact value colorToHSV gave, without the rounding the bars apply.
     */
    private final float[] hsv = new float[3];

    public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        Color.colorToHSV(initialColor, hsv);
    }

    public void show() {
        // 16 dp converted to pixels, used as padding and, tripled, as the preview's height.
        int padding = Utils.getDipsFromPixels(16, context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        final View preview = new View(context);
        preview.setBackgroundColor(Color.HSVToColor(hsv));
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3 * padding));

        for (int i = 0; i < hsv.length; i++) {
            final int index = i;
            // hue runs 0-360, saturation and value 0-1 (shown as 0-100)
            final float scale = (index == 0) ? 1f : 100f;
            SeekBar bar = new SeekBar(context);
            bar.setMax((index == 0) ? 360 : 100);
            // The listener is attached only after this, so placing the bar does not write a
            // rounded value back into hsv; a saturation of 0.456 shows as 46.
            bar.setProgress(Math.round(hsv[index] * scale));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Back from the bar's range: a hue of 120 stays 120, and a saturation of 100
                    // becomes 1.0.
                    hsv[index] = progress / scale;
                    preview.setBackgroundColor(Color.HSVToColor(hsv));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });
            layout.addView(bar);
        }

        new AlertDialog.Builder(context)
                .setTitle(R.string.crear_color)
                .setView(layout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Converts whatever the array holds when the button is pressed, which is
                        // the colour the preview last showed.
                        listener.onColorSelected(Color.HSVToColor(hsv));
                    }
                })
                .setNegativeButton(R.string.cancelar, null)
                .show();
    }
}
