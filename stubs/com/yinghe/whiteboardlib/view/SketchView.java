// Stand-in for the whiteboard library's sketch view. Every shape, drawn here by touch or received
// through drawObject, is kept as the same JSON that goes out through the callback, and drawn from it.
package com.yinghe.whiteboardlib.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.yinghe.whiteboardlib.fragment.WhiteBoardFragment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SketchView extends View {

    public static final int STROKE_TYPE_ERASER = 1;
    public static final int STROKE_TYPE_DRAW = 2;
    public static final int STROKE_TYPE_LINE = 3;
    public static final int STROKE_TYPE_CIRCLE = 4;
    public static final int STROKE_TYPE_RECTANGLE = 5;
    public static final int STROKE_TYPE_TEXT = 6;
    public static final int STROKE_TYPE_ARROW = 7;
    public static final int STROKE_TYPE_MOVE = 8;
    public static final int STROKE_TYPE_IMAGE = 9;
    private static final String[] TYPES = {null, null, "whiteboardLine", "whiteboardStraightLine",
            "whiteboardEllipse", "whiteboardRectang", "whiteboardText", "whiteboardArrow", null, "whiteboardImage"};

    public int strokeType = STROKE_TYPE_DRAW;
    public int strokeColor = Color.BLACK;
    public float strokeSize = 5;
    public float eraserSize = 30;
    public int strokeAlpha = 255;
    public WhiteBoardFragment fragment;
    public Bitmap background;
    public final List<JSONObject> shapes = new ArrayList<>();
    private final Map<String, Bitmap> images = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private JSONObject current;

    public SketchView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }

    public void setStrokeType(int type) {
        strokeType = type;
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    /** type STROKE_TYPE_ERASER sets the eraser's size, any other the pen's. */
    public void setSize(float size, int type) {
        if (type == STROKE_TYPE_ERASER) eraserSize = size;
        else strokeSize = size;
    }

    public void setStrokeAlpha(int alpha) {
        strokeAlpha = alpha;
    }

    public void erase() {
        synchronized (shapes) {
            shapes.clear();
        }
        postInvalidate();
    }

    /** Draws a shape by its tool code; code 8 clears the board. */
    public void drawObject(int code, JSONObject json) {
        if (code == STROKE_TYPE_MOVE) {
            erase();
            return;
        }
        try {
            JSONObject shape = new JSONObject(json.toString()).put("code", code);
            synchronized (shapes) {
                shapes.add(shape);
            }
            if (code == STROKE_TYPE_IMAGE) loadImage(shape.getString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postInvalidate();
    }

    /** Removes the shapes whose ids are listed. */
    public void delshap(String[] ids) {
        synchronized (shapes) {
            for (String id : ids) {
                for (int i = shapes.size() - 1; i >= 0; i--) {
                    if (id.equals(shapes.get(i).optString("shapeid"))) shapes.remove(i);
                }
            }
        }
        postInvalidate();
    }

    public void setBackgroundByHttp(final String url) {
        fetch(url, new Loaded() {
            public void done(Bitmap bitmap) {
                background = bitmap;
            }
        });
    }

    private void loadImage(final String url) {
        fetch(url, new Loaded() {
            public void done(Bitmap bitmap) {
                images.put(url, bitmap);
            }
        });
    }

    private interface Loaded {
        void done(Bitmap bitmap);
    }

    private void fetch(final String url, final Loaded loaded) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) return;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            loaded.done(bitmap);
                            invalidate();
                        }
                    });
                } catch (Exception e) {
                    android.util.Log.d("SketchView", "can't load " + url + ": " + e);
                }
            }
        }).start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        try {
            if (strokeType == STROKE_TYPE_ERASER) {
                if (event.getAction() != MotionEvent.ACTION_CANCEL) eraseAt(x, y);
                invalidate();
                return true;
            }
            if (strokeType < STROKE_TYPE_DRAW || strokeType > STROKE_TYPE_ARROW) return false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    current = new JSONObject().put("type", TYPES[strokeType]).put("code", strokeType)
                            .put("shapeid", UUID.randomUUID().toString()).put("color", strokeColor)
                            .put("size", strokeSize).put("alpha", strokeAlpha)
                            .put("x1", x).put("y1", y).put("x2", x).put("y2", y)
                            .put("points", new JSONArray().put(x).put(y));
                    if (strokeType != STROKE_TYPE_TEXT) synchronized (shapes) {
                        shapes.add(current);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (current == null) break;
                    current.put("x2", x).put("y2", y);
                    current.getJSONArray("points").put(x).put(y);
                    break;
                case MotionEvent.ACTION_UP:
                    if (current == null) break;
                    current.put("x2", x).put("y2", y);
                    if (strokeType == STROKE_TYPE_TEXT) askText(current);
                    else fragment.report(new JSONObject(current.toString()));
                    current = null;
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invalidate();
        return true;
    }

    private void askText(final JSONObject shape) {
        final EditText input = new EditText(getContext());
        new AlertDialog.Builder(getContext()).setTitle("输入文字").setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString().trim();
                        if (text.isEmpty()) return;
                        try {
                            shape.put("text", text);
                            synchronized (shapes) {
                                shapes.add(shape);
                            }
                            fragment.report(new JSONObject(shape.toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        invalidate();
                    }
                }).show();
    }

    private void eraseAt(float x, float y) throws JSONException {
        List<String> removed = new ArrayList<>();
        synchronized (shapes) {
            for (int i = shapes.size() - 1; i >= 0; i--) {
                RectF bounds = bounds(shapes.get(i));
                bounds.inset(-eraserSize / 2, -eraserSize / 2);
                if (bounds.contains(x, y)) removed.add(shapes.remove(i).optString("shapeid"));
            }
        }
        if (removed.isEmpty()) return;
        fragment.report(new JSONObject().put("type", "whiteboardremove").put("list", String.join(",", removed)));
    }

    private static RectF bounds(JSONObject shape) {
        RectF r = new RectF((float) shape.optDouble("x1"), (float) shape.optDouble("y1"),
                (float) shape.optDouble("x2"), (float) shape.optDouble("y2"));
        r.sort();
        JSONArray points = shape.optJSONArray("points");
        if (shape.optInt("code") == STROKE_TYPE_DRAW && points != null) {
            for (int i = 0; i + 1 < points.length(); i += 2) {
                r.union((float) points.optDouble(i), (float) points.optDouble(i + 1));
            }
        }
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background != null) {
            canvas.drawBitmap(background, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        List<JSONObject> copy;
        synchronized (shapes) {
            copy = new ArrayList<>(shapes);
        }
        for (JSONObject shape : copy) draw(canvas, shape);
    }

    private void draw(Canvas canvas, JSONObject s) {
        paint.setColor(s.optInt("color", Color.BLACK));
        paint.setAlpha(s.optInt("alpha", 255));
        paint.setStrokeWidth((float) s.optDouble("size", 5));
        paint.setStyle(Paint.Style.STROKE);
        float x1 = (float) s.optDouble("x1"), y1 = (float) s.optDouble("y1");
        float x2 = (float) s.optDouble("x2"), y2 = (float) s.optDouble("y2");
        switch (s.optInt("code")) {
            case STROKE_TYPE_DRAW:
                JSONArray points = s.optJSONArray("points");
                if (points == null || points.length() < 2) break;
                Path path = new Path();
                path.moveTo((float) points.optDouble(0), (float) points.optDouble(1));
                for (int i = 2; i + 1 < points.length(); i += 2) {
                    path.lineTo((float) points.optDouble(i), (float) points.optDouble(i + 1));
                }
                canvas.drawPath(path, paint);
                break;
            case STROKE_TYPE_LINE:
                canvas.drawLine(x1, y1, x2, y2, paint);
                break;
            case STROKE_TYPE_CIRCLE:
                RectF oval = new RectF(x1, y1, x2, y2);
                oval.sort();
                canvas.drawOval(oval, paint);
                break;
            case STROKE_TYPE_RECTANGLE:
                RectF rect = new RectF(x1, y1, x2, y2);
                rect.sort();
                canvas.drawRect(rect, paint);
                break;
            case STROKE_TYPE_ARROW:
                canvas.drawLine(x1, y1, x2, y2, paint);
                double angle = Math.atan2(y2 - y1, x2 - x1);
                float head = 8 + paint.getStrokeWidth() * 3;
                for (double side : new double[]{Math.PI / 6, -Math.PI / 6}) {
                    canvas.drawLine(x2, y2, (float) (x2 - head * Math.cos(angle + side)),
                            (float) (y2 - head * Math.sin(angle + side)), paint);
                }
                break;
            case STROKE_TYPE_TEXT:
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(Math.max(24, paint.getStrokeWidth() * 5));
                canvas.drawText(s.optString("text"), x1, y1, paint);
                break;
            case STROKE_TYPE_IMAGE:
                Bitmap image = images.get(s.optString("url"));
                if (image != null) canvas.drawBitmap(image, null, new RectF(x1, y1, x2, y2), null);
                break;
        }
    }
}
