/*
 * Full-screen landscape signature capture. onTouch turns each touch event into a ViewMetrics
 * record in points, flagging stroke starts, continuations and ends, and also grows the Path list
 * in paths. The Clear button resets both lists, and Cancel finishes without a result. OK runs
 * saveSignature, which replays points onto a white bitmap, writes it as PNG to fileName and
 * returns the field name and file path with RESULT_OK.
 */
package uk.co.beltavex.androidlibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import uk.co.beltavex.smartmessenger.R;

public class signature_strip extends Activity implements View.OnTouchListener {

    /**
     * Stroke style for live use, and also the paint saveSignature draws the export with: black, 5
     * px wide, round joins and caps, corners rounded over 20 px.
     */
    Paint paint;
    /**
     * One Path per stroke; onTouch starts a new one on ACTION_DOWN unless the touch comes within
     * 100 ms of the previous event.
     */
    ArrayList<Path> paths = new ArrayList<Path>();
    private Path path;
    private FrameLayout frame;
    private ViewGroup container;
    private Bitmap bitmap;
    /**
     * These defaults are kept only when the intent has no extras. With extras, both take the extra
     * values, which are null when a key is absent.
     */
    private String fileName = "test";
    private String fieldName = "null";
    private SignatureView signatureView;
    /**
     * Time of the previous touch event, set again at each pen-up; onTouch measures gaps from it in
     * milliseconds.
     */
    private Long lastTime = System.currentTimeMillis();
    private Bundle extras;
    /**
     * Log of every touch event, replayed by saveSignature; onTouch also synchronizes on this list.
     */
    ArrayList<ViewMetrics> points = new ArrayList<ViewMetrics>();
    /**
     * True until the first event after a pen-up, which is then flagged measured and so replayed as
     * a moveTo start point.
     */
    private boolean penDown = true;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        signatureView = new SignatureView(signature_strip.this, this);
        signatureView.setOnTouchListener(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.screen_signaturestrip);

        extras = getIntent().getExtras();

        if (extras != null) {
            fileName = extras.getString("filename");
            fieldName = extras.getString("field");
        }

        paint = new Paint();
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(5f);
        paint.setPathEffect(new CornerPathEffect(20));

        // The layout must provide component_frame, which hosts the signature view, and
        // component_container, whose size sets the exported bitmap size.
        frame = (FrameLayout) findViewById(R.id.component_frame);
        container = (LinearLayout) findViewById(R.id.component_container);
        frame.addView(signatureView);

    }

    public void buttonClick(View view) {

        if (view.getId() == R.id.component_but_cancel) {
            finish();
        } else if (view.getId() == R.id.component_but_clear) {

            // Clear swaps in new empty lists and asks the view to redraw.
            points = new ArrayList<ViewMetrics>();
            paths = new ArrayList<Path>();
            signatureView.invalidate();

        } else if (view.getId() == R.id.component_but_ok) {
            saveSignature();
        }
    }


    protected void onPause() {
        super.onPause();
        signatureView.stop();
    }

    protected void onResume() {
        super.onResume();
        signatureView.start();
    }

    /**
     * Returning true consumes the gesture, so the view keeps receiving its MOVE and UP events.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        synchronized (points) {
            ViewMetrics metrics = new ViewMetrics(this, (byte) 0);

            if (penDown) {
                metrics.measured = true;
                penDown = false;
            } else {
                metrics.measured = false;
            }

            // Example: a DOWN 80 ms after the previous UP gets lastUpdate 80, so ready is set and
            // lineTo joins it to the old Path. At 150 ms a new Path is started and added to paths.
            metrics.lastUpdate = (System.currentTimeMillis() - lastTime);

            if (metrics.lastUpdate < 100) {
                metrics.ready = true;
            }

            lastTime = System.currentTimeMillis();

            metrics.topInset = (int) event.getX();
            metrics.bottomInset = (int) event.getY();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                if (metrics.ready) {
                    Log.d("TIME DIFF", " STILL SAME ! ");
                    path.lineTo(event.getX(), event.getY());
                } else {
                    Log.d("TIME DIFF", " NEW segment ! ");
                    metrics.visible = false;
                    metrics.ready = false;
                    path = new Path();
                    path.moveTo(event.getX(), event.getY());
                    paths.add(path);
                }

            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // MOVE events always count as ready, so the replay draws them as lineTo.
                metrics.visible = false;
                metrics.ready = true;
                path.lineTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                lastTime = System.currentTimeMillis();

                // An UP within 100 ms of the previous event, and not the first event of its
                // gesture, is flagged visible.
                if (metrics.ready && !penDown) {
                    metrics.visible = true;
                }
                penDown = true;

                if (path != null && !metrics.ready) {
                    paths.add(path);
                }
            }

            points.add(metrics);

            return true;
        }
    }

    private void saveSignature() {

        for (ViewMetrics metrics : points) {
            if (metrics.measured) {
                Log.e("path", "START");
            }

            if (metrics.ready) {
                Log.e("path", "DRAWING");
            }
            if (metrics.visible) {
                Log.e("path", "END");
            }

            Log.e("path", "coords: " + metrics.topInset + " " + metrics.bottomInset);
            Log.e("path", "gap: " + metrics.lastUpdate);
        }


        Log.e("path", container.getWidth() + " " + container.getHeight());
        Paint exportPaint = new Paint();
        exportPaint.setDither(true);
        exportPaint.setColor(Color.BLACK);
        exportPaint.setStyle(Paint.Style.STROKE);
        exportPaint.setStrokeJoin(Paint.Join.ROUND);
        exportPaint.setStrokeCap(Paint.Cap.ROUND);
        exportPaint.setAntiAlias(true);
        exportPaint.setStrokeWidth(3f);

        // The bitmap takes the container's laid-out size, so the container must already be
        // measured; a zero width or height makes createBitmap throw. RGB_565 has no alpha, hence
        // the white fill.
        bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        Path path = new Path();
        paint.setPathEffect(new CornerPathEffect(20));

        // Replays points, not paths: measured starts a subpath with moveTo, ready extends it with
        // lineTo, and the path is redrawn after each step. Example: (measured 10,10), (ready
        // 20,15), (ready 30,20) gives one polyline through the three points.
        for (ViewMetrics metrics : points) {
            if (metrics.measured) {
                path.moveTo(metrics.topInset, metrics.bottomInset);
                canvas.drawPath(path, paint);
            } else if (metrics.ready) {
                path.lineTo(metrics.topInset, metrics.bottomInset);
                canvas.drawPath(path, paint);
            } else if (metrics.visible) {
                path.lineTo(metrics.topInset, metrics.bottomInset);
                canvas.drawPath(path, paint);
                path = new Path();
            }
        }

        // fileName is used as given. On FileNotFoundException or IOException the method returns
        // early, leaving the activity open with no result set.
        File file = new File(fileName);

        try {

            FileOutputStream ostream = new FileOutputStream(file);
            if (bitmap == null) {
                Log.e("path", "NULL bitmap");
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                ostream.flush();
                ostream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Log.e("FDFDFDFDFD", file.getAbsolutePath());

        // The caller gets the field name back, with the saved file's absolute path under "value".
        Intent intent = new Intent();
        intent.putExtra("field", fieldName);
        intent.putExtra("value", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }
}
