/*
 * Draws a zoomable full-screen chart of report data. At construction it sizes margins, text and
 * strokes by display width, reads the report kind from shared preferences, copies lists from
 * static getters of one of three fragments into fields, and sets type. Each onDraw runs
 * updateScreenMetrics first: it saves the canvas, applies pan and zoom, measures the left margin,
 * and sets the plot bounds and background that the title and the chosen chart then use; onDraw
 * ends by restoring the canvas. The drawing helpers share one canvas field, one Paint for shapes
 * and one paintText, whose settings from the last drawText also drive the text-measuring helpers.
 * Touch input pans when zoomed and pinches zoom through ScaleListener; unzoomed swipes switch the
 * date chart style, re-roll category colors or cycle the background, each followed by a redraw.
 */
package mic.app.gastosdiarios.graphics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios.fragments.FragmentReportByDate;
import mic.app.gastosdiarios.fragments.FragmentTrends;
import mic.app.gastosdiarios.google.SetAnalytics;
import mic.app.gastosdiarios.models.ModelCategoryWidth;
import mic.app.gastosdiarios.models.ModelTrends;
import mic.app.gastosdiarios.utils.Currency;
import mic.app.gastosdiarios.utils.Functions;

/**
 * Chart data is fixed once construction ends; afterwards only type, chartColors, colors,
 * background, scale and pan change, each from touch input.
 */
public class ViewGraphics extends View {

    private static final String TAG = "VIEW_GRAPHICS";

    /**
     * Touch modes held in mode: DRAG after the first finger goes down or a second finger lifts,
     * ZOOM while a second finger is down, NONE after all fingers lift.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Swipe thresholds checked on ACTION_UP: movement in pixels along either axis and gesture time
     * in milliseconds, both of which must be exceeded.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_DURATION = 150;

    private final Context context;
    private final Currency currency;
    private final Functions functions;
    private final Paint paint = new Paint();
    private final Paint paintText = new Paint();
    private final Paint paintTitle = new Paint();

    /**
     * Bottom edge of the view, refreshed from getBottom() on every draw; chart baselines sit
     * marginBottom plus 3 pixels above it.
     */
    private int viewBottom;
    /**
     * Start as the display size so the constructor can pick size settings, then onSizeChanged
     * replaces them with the view's own size; they bound panning and center the title.
     */
    private int viewWidth;
    private int viewHeight;
    private final int viewTop = 0;
    /**
     * Overwritten on each draw with the width of the formatted axis maximum plus 20 pixels.
     */
    private int marginLeft = 70;
    private int marginTop = 70;
    private int marginBottom = 30;
    /**
     * Top of the value axis: every y position is value times maxHeight over maxValue, so it must
     * be non-zero whenever values are plotted against it.
     */
    private int maxValue;
    /**
     * Plot area size in pixels, derived on each draw from the plot bounds below.
     */
    private int maxHeight;
    private int maxWidth;
    /**
     * Number of x slots or pie slices; each chart loop indexes its lists up to this count, so
     * every non-empty list it reads must hold at least this many entries.
     */
    private int totalElements;
    /**
     * Plot rectangle, recomputed by updateScreenMetrics before any chart is drawn.
     */
    private int top;
    private int bottom;
    private int left;
    private int right;
    /**
     * Selects the drawing routine in onDraw: 0 bars, 1 points, 2 area, 3 pie, 4 time line, 5 trend
     * lines.
     */
    private int type = 0;
    private int colorTitle = Color.BLACK;
    private int colorText = Color.BLACK;
    private int colorLineGraduate = Color.BLACK;
    private int gradientStart = Color.WHITE;
    private int gradientEnd = Color.WHITE;
    /**
     * Defaults for widths none of the constructor's ranges match; each range overrides some of
     * them.
     */
    private int radiusPoint = 10;
    private int lineChartPoint = 4;
    private int lineRectangle = 5;
    private int lineChartPie = 1;
    private int graduateLeft = 10;
    /**
     * Not final because the widest screens replace it with a fixed 90 pixels.
     */
    private int textSizeTitle = getResources().getDimensionPixelSize(R.dimen.text_size_5);
    private final int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_2);
    private int totalCategories;
    private float textScaleX = 0.5f;
    private final int colorIncome = Color.rgb(0,51,153);
    private final int backgroundIncome = Color.argb(100, 90,130,209);
    private final int colorExpense = Color.rgb(185,41,38);
    private final int backgroundExpense = Color.argb(100, 220,67,53);
    /**
     * When false, charts that pass it to graduate skip the vertical grid; widths up to 480 pixels
     * turn it off.
     */
    private boolean vertLines  = true;
    private Canvas canvas;
    private List<String> labels;
    private List<Double> incomes;
    private List<Double> expenses;
    private List<Double> amounts;
    /**
     * Per-element text: the pie legend's first and second columns, or the time line's x labels in
     * labels1.
     */
    private List<String> labels1;
    private List<String> labels2;
    private List<String> categories;
    /**
     * One color per element from getListColors; the pie indexes it per slice and per legend
     * square.
     */
    private List<Integer> chartColors = null;
    /**
     * Cycled from 0 to 4 by horizontal swipes on category reports.
     */
    private int chartColor = 0;
    /**
     * Cycled from 0 to 3 by vertical swipes; picks the color scheme in changeBackground and the
     * legend fill in getAlphaColorRect.
     */
    private int background = 0;
    /**
     * Points of the trend line being drawn, reset before each category so a line joins only its
     * own points.
     */
    private List<Integer> lastX;
    private List<Integer> lastY;
    private int mode;
    /**
     * Pinch zoom kept between 1 and 5 by ScaleListener; exactly 1 means not zoomed, which is also
     * when swipes are accepted.
     */
    private float scaleFactor = 1.f;
    private final ScaleGestureDetector gestureDetector;
    /**
     * Touch-down position and time, compared on ACTION_UP to detect a swipe.
     */
    private float x1, y1;
    private long startTime;
    /**
     * Touch-down point minus the pan already in effect, so the current touch minus this value
     * gives the new pan.
     */
    private float startX = 0f;
    private float startY = 0f;
    /**
     * Pan offset in screen pixels, kept by updateScreenMetrics between (1 - scaleFactor) times the
     * view size and 0.
     */
    private float translateX;
    private float translateY = 0f;
    /**
     * Pan committed when a finger lifts; the next drag continues from it.
     */
    private float previousTranslateX;
    private float previousTranslateY = 0f;
    /**
     * Set once a move is seen after touch-down and cleared on ACTION_UP; it gates redraws while
     * panning.
     */
    private boolean dragged = false;
    /**
     * Report kind read from preferences; picks the data source and what horizontal swipes do.
     */
    private final String typeGraph;
    /**
     * Per x label, one trend entry per chosen category, in category order.
     */
    private HashMap<String, List<ModelTrends>> trends;
    private final String selectedAccount;
    private final String titleGraph;

    /**
     * Builds all state at once, sizing settings first and chart data second; nothing is reloaded
     * afterwards.
     */
    public ViewGraphics(Context context) {
        super(context);
        this.context = context;
        currency = new Currency(context);
        functions = new Functions(context);

        paint.setAntiAlias(true);

        // Scale events update scaleFactor through ScaleListener; onTouchEvent forwards every event
        // to this detector.
        gestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

        Database dbData = new Database(context);
        // Account text shown under the title in drawTitle.
        selectedAccount = functions.getSelectedAccounts(dbData);

        new SetAnalytics(context);

        // The context is cast to Activity to read display metrics, so it must be an Activity or
        // the cast throws.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        viewWidth  = displaymetrics.widthPixels;
        viewHeight = displaymetrics.heightPixels;

        Log.i(TAG, "viewWidth: "+viewWidth);

        // The width ranges don't overlap. For example, a 720-pixel display matches only the second
        // range, which gives text scale 0.7, top margin 90 and point radius 6 and keeps the other
        // defaults. A width of 0 or less matches no range.
        if (viewWidth > 0 && viewWidth <=480) {

            vertLines = false;
            textScaleX = 0.6f;
            marginTop = 60;
            marginBottom = 15;
            graduateLeft = 4;
            radiusPoint = 3;
            lineRectangle = 1;
            lineChartPoint = 2;
        }

        if (viewWidth > 480 && viewWidth <=800) {

            textScaleX = 0.7f;
            graduateLeft = 5;
            marginTop = 90;
            marginBottom = 30;
            radiusPoint = 6;
            lineRectangle = 2;
        }

        if (viewWidth > 800 && viewWidth <=1100) {

            textScaleX = 0.8f;
            marginTop = 130;
            marginBottom = 45;
            radiusPoint = 8;
            lineRectangle = 3;
            lineChartPie = 2;
        }

        if (viewWidth > 1100 && viewWidth <=1800) {

            textScaleX = 0.8f;
            marginTop = 160;
            marginBottom = 60;
            radiusPoint = 10;
            lineRectangle = 5;
            lineChartPie = 3;
        }

        // The widest screens use a fixed 90-pixel title instead of the dimension resource.
        if (viewWidth > 1800) {

            textScaleX = 1.0f;
            textSizeTitle = 90;
            marginTop = 200;
            marginBottom = 75;
            radiusPoint = 15;
            lineRectangle = 7;
            lineChartPie = 5;
        }

        // An empty or unknown report type runs none of the setters below, so type stays 0 and the
        // data lists stay unset.
        SharedPreferences sharedPreferences = functions.getSharedPreferences();
        titleGraph = sharedPreferences.getString("report_title_graph", "");
        typeGraph = sharedPreferences.getString("report_type_graph", "");

        if (typeGraph.equals("reports_by_date")) {

            // The fragments hand over their lists through static getters, so they must have filled
            // them before this view is built.
            setChartBar(FragmentReportByDate.getListLabels(),
                    FragmentReportByDate.getListIncomes(),
                    FragmentReportByDate.getListExpenses());
        }

        if (typeGraph.equals("reports_by_category")) {

            setChartPie(FragmentReportByCategory.getListCategories(),
                    FragmentReportByCategory.getListLabels(),
                    FragmentReportByCategory.getListAmounts());
        }

        if (typeGraph.equals("trends_by_category")) {

            // maxValue arrives as a double and is only truncated, not rounded up to an axis
            // ceiling as the bar data is.
            setChartLines(FragmentTrends.getListChosenCategories(),
                    FragmentTrends.getListLabels(),
                    FragmentTrends.getListDataTrends(),
                    FragmentTrends.getMaxValue(),
                    FragmentTrends.getTotalCategories());
        }
    }

    /**
     * Empty lists count as 0 and roundUp(0) gives 10, so maxValue is at least 10 here. For
     * example, a highest income of 1234.7 and a highest expense of 980 give max(1234, 980) = 1234,
     * rounded up to an axis top of 1500.
     */
    private void setChartBar(List<String> label, List<Double> income, List<Double> expense) {

        this.type = 0;
        this.labels = label;
        this.incomes = income;
        this.expenses = expense;

        this.totalElements = label.size();

        int maxIncome = incomes.isEmpty() ? 0 : (int) Collections.max(income).doubleValue();
        int maxExpense = expenses.isEmpty() ? 0 : (int) Collections.max(expense).doubleValue();

        this.maxValue = roundUp(Math.max(maxIncome, maxExpense));
    }

    /**
     * totalElements must be set before getListColors, which sizes the color list from it.
     */
    private void setChartPie(List<String> categories, List<String> label, List<Double> amount) {

        this.type = 3;
        this.labels1 = categories;
        this.labels2 = label;
        this.amounts = amount;

        this.totalElements = categories.size();

        this.chartColors = getListColors();
    }

    /**
     * As with the pie, totalElements is set before getListColors reads it.
     */
    private void setChartLines(List<String> categories, List<String> labels, HashMap<String, List<ModelTrends>> trends, double maxValue, int totalCategories) {

        this.type = 5;
        this.categories = categories;
        this.labels = labels;
        this.trends = trends;
        this.totalElements = labels.size();

        this.chartColors = getListColors();
        this.maxValue = (int) maxValue;
        this.totalCategories = totalCategories;
    }

    /**
     * The strict comparison keeps the first of several equally long strings; the result is null
     * for an empty list or when every string is empty.
     */
    private String getLongestString(List<String> strings) {

        int maxLength = 0;
        String longestString = null;

        for (String s : strings) {
            if (s.length() > maxLength) {
                maxLength = s.length();
                longestString = s;
            }
        }

        return longestString;
    }

    /**
     * Width of the tight ink bounds in the given paint, which can be narrower than the measureText
     * advance width used by the one-argument overload.
     */
    private int getTextWidth(String text, @NonNull Paint paintText) {

        Rect bounds = new Rect();
        paintText.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * Height of the digit 0 in the given paint plus 3 pixels of padding.
     */
    private int getTextHeight(@NonNull Paint paintText) {

        Rect bounds = new Rect();
        paintText.getTextBounds("0", 0, 1, bounds);
        return bounds.height() + 3;
    }

    /**
     * Reads paintText as drawText last left it, so its text size and scale come from the most
     * recent drawText call.
     */
    private int getTextHeight() {

        Rect bounds = new Rect();
        paintText.getTextBounds("0", 0, 1, bounds);
        return bounds.height() + 3;
    }

    /**
     * Advance width with paintText's current size and scale; valid only after drawText has
     * configured the paint.
     */
    private int getTextWidth(String text) {
        return (int) paintText.measureText(text);
    }

    /**
     * maxValue is the truncated highest amount, not rounded up, and an empty list gives 0.
     * totalElements follows the amounts, so hours must be at least as long.
     */
    private void setChartTime(List<String> hours, List<String> count, List<Double> amount) {

        this.type = 4;
        this.labels1 = hours;
        this.labels2 = count;
        this.amounts = amount;
        this.totalElements = amount.size();

        if (amounts.isEmpty()) {
            this.maxValue = 0;
        } else {
            this.maxValue = (int) Collections.max(amounts).doubleValue();
        }
    }

    /**
     * Vertical gradient spanning the view's height; MIRROR reflects it beyond the ends.
     */
    private LinearGradient gradient(int start, int end) {

        return new LinearGradient(
                0, 0, 0, getHeight(),
                start, end, Shader.TileMode.MIRROR
        );
    }

    /**
     * Sets every text attribute on the shared paintText each time, so callers need not reset it,
     * and the measuring helpers then use these same settings.
     */
    private void drawText(String value, int x, int y, int textColor, Paint.Align textAlign) {

        paintText.setAntiAlias(true);
        paintText.setTextAlign(textAlign);
        paintText.setTextSize(textSize);
        paintText.setTextScaleX(textScaleX);
        paintText.setStrokeWidth(0);
        paintText.setColor(textColor);
        canvas.drawText(value, x, y, paintText);
    }

    /**
     * The title color always follows the text color.
     */
    private void setColors(int text, int start, int end, int graduate) {

        colorText = text;
        colorTitle = colorText;
        gradientStart = start;
        gradientEnd = end;
        colorLineGraduate = graduate;
    }

    /**
     * Both circles use the default fill style; the inner one, 2 pixels smaller, leaves a 2-pixel
     * ring in the border color.
     */
    private void drawCircle(float x, float y, float radius, int colorBorder, int colorSolid) {

        paint.setStrokeWidth(0);
        paint.setColor(colorBorder);
        canvas.drawCircle(x, y, radius, paint);

        paint.setColor(colorSolid);
        canvas.drawCircle(x, y, radius -2, paint);
    }

    /**
     * Leaves the shared paint at this stroke width; drawCircle and drawRectangle reset it to 0
     * before drawing.
     */
    private void drawLine(float x1, float y1, float x2, float y2, int color, int width) {

        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    /**
     * The inner fill is inset by lineRectangle on every side, so the border is lineRectangle
     * pixels thick.
     */
    private void drawRectangle(float left, float top, float right, float bottom, int colorBorder, int colorSolid) {

        paint.setStrokeWidth(0);
        paint.setColor(colorBorder);
        canvas.drawRect(left, top, right, bottom, paint);

        paint.setColor(colorSolid);
        canvas.drawRect(left+lineRectangle, top+lineRectangle, right-lineRectangle, bottom-lineRectangle, paint);
    }

    /**
     * Each element gets a slot of maxWidth / totalElements, rounded by roundInteger; for example,
     * 1000 pixels over 12 elements is 83.33, so slots are 83 pixels wide.
     */
    private void drawChartBars() {

        int width = roundInteger((double) maxWidth / totalElements);
        int tempFirst = left;
        int tempLast = tempFirst + width;

        int paddingX = width / 2, space = 0;
        // Bars rise from 3 pixels above the x axis line.
        int startY = viewBottom - marginBottom - 3;

        for (int a=0 ; a<totalElements ; a++) {

            paddingX = width / 2;
            space =  0;

            // With both series present, income fills the slot's left half and expense its right
            // half. With only one series, space stays 0 and the bar spans the slot, with income
            // keeping a 5-pixel gap on the left and expense on the right.
            if (!incomes.isEmpty() && !expenses.isEmpty()) {
                space = paddingX;
            }

            // Zero and negative values draw no bar.
            if (!incomes.isEmpty() && incomes.get(a) > 0) {
                drawRectangle(tempFirst+5, startY - (int) getPointY(getIncomes(a)), tempLast-space, startY,
                        colorIncome, backgroundIncome);
            }

            if (!expenses.isEmpty() && expenses.get(a) > 0) {
                drawRectangle(tempFirst+space, startY- (int) getPointY(getExpenses(a)), tempLast-5, startY,
                        colorExpense, backgroundExpense);
            }

            // Labels are centered in the slot, one text height below the x axis.
            drawText(labels.get(a), tempFirst + paddingX, this.bottom + getTextHeight(),
                    colorText, Paint.Align.CENTER);

            tempFirst += width;
            tempLast = tempFirst + width;
        }

        // Bars get no vertical grid lines.
        graduate(false);
    }

    /**
     * Each series is built twice over the same vertices, once as a filled area path and once as a
     * stroked line path.
     */
    private void drawChartArea() {

        int width = roundInteger((double) maxWidth / totalElements);
        int x = this.left + (width / 2);
        int y = viewBottom - marginBottom - 3;
        int incomeY = 0, expenseY = 0;

        Paint paintIncome = new Paint();
        Paint paintExpense = new Paint();
        Paint paintLineStroke = new Paint();
        Path pathIncomeArea = new Path();
        Path pathExpenseArea = new Path();
        Path pathIncomeLine = new Path();
        Path pathExpenseLine = new Path();

        paintIncome.setColor(backgroundIncome);
        paintExpense.setColor(backgroundExpense);

        paintLineStroke.setStrokeWidth(3);
        paintLineStroke.setAntiAlias(true);
        paintLineStroke.setStrokeCap(Paint.Cap.ROUND);
        paintLineStroke.setStyle(Paint.Style.STROKE);

        // Every path starts at the plot's bottom-left corner and, after the loop, ends at the
        // bottom-right corner, so the filled shape closes along the x axis.
        pathIncomeArea.moveTo(this.left, this.bottom);
        pathIncomeLine.moveTo(this.left, this.bottom);
        pathExpenseArea.moveTo(this.left, this.bottom);
        pathExpenseLine.moveTo(this.left, this.bottom);

        for (int a=0 ; a<totalElements ; a++) {

            if (!incomes.isEmpty()) {

                // Each point sits at the center of its slot.
                incomeY = y - (int) getPointY(getIncomes(a));

                pathIncomeArea.lineTo(x, incomeY);
                pathIncomeLine.lineTo(x, incomeY);
            }

            if (!expenses.isEmpty()) {

                expenseY = y - (int) getPointY(getExpenses(a));

                pathExpenseArea.lineTo(x, expenseY);
                pathExpenseLine.lineTo(x, expenseY);
            }

            drawText(labels.get(a), x, bottom + getTextHeight(), colorText, Paint.Align.CENTER);

            x += width;
        }

        if (!incomes.isEmpty()) {

            paintLineStroke.setColor(colorIncome);

            pathIncomeArea.lineTo(this.right, bottom);
            pathIncomeLine.lineTo(this.right, bottom);
            canvas.drawPath(pathIncomeArea, paintIncome);
            canvas.drawPath(pathIncomeLine, paintLineStroke);
        }

        if (!expenses.isEmpty()) {

            paintLineStroke.setColor(colorExpense);

            pathExpenseArea.lineTo(this.right, bottom);
            pathExpenseLine.lineTo(this.right, bottom);
            canvas.drawPath(pathExpenseArea, paintExpense);
            canvas.drawPath(pathExpenseLine, paintLineStroke);
        }

        graduate(vertLines);
    }

    /**
     * Must run first in onDraw: it saves the canvas, which onDraw restores, applies zoom and pan,
     * and sets the plot bounds every chart uses.
     */
    private void updateScreenMetrics() {

        canvas.save();
        canvas.scale(scaleFactor, scaleFactor);

        // translateX is clamped to [(1 - scaleFactor) * viewWidth, 0]. For example, at scale 2 on
        // a 1000-pixel view it stays between -1000 and 0; at scale 1 both ends are 0, so no
        // panning is possible.
        if (translateX* -1 < 0) translateX = 0;
        else if (translateX* -1 > (scaleFactor - 1) * viewWidth)
            translateX = (1 - scaleFactor) * viewWidth;
        if (translateY* -1 < 0) translateY = 0;
        else if (translateY* -1 > (scaleFactor - 1) * viewHeight)
            translateY = (1 - scaleFactor) * viewHeight;

        // After scale, canvas units are scaled, so the screen-pixel offset is divided by
        // scaleFactor.
        canvas.translate(translateX / scaleFactor, translateY / scaleFactor);

        int tempRight = getRight();

        this.viewBottom = getBottom();
        String textUnit = currency.format(this.maxValue);
        // drawn off-screen so paintText is configured before measuring the widest value
        drawText(textUnit, tempRight + 100, viewBottom + 100, Color.BLACK, Paint.Align.LEFT);

        // The left margin fits the widest axis label, the formatted maxValue, plus 20 pixels.
        int paddingLeft = getTextWidth(textUnit) + 20;

        this.marginLeft = paddingLeft;
        this.top = marginTop;
        this.left = paddingLeft;
        // getRight() is the view's right edge in its parent, which equals its width when the view
        // sits at the parent's left edge.
        this.right = tempRight - 10;
        this.bottom = this.viewBottom - marginBottom;
        this.maxHeight = this.bottom - top;
        this.maxWidth = right - paddingLeft;

        // A separate paint holds the shader, so the shared paint keeps no shader.
        Paint paint = new Paint();
        paint.setShader(gradient(gradientStart, gradientEnd));
        canvas.drawRect(0, 0, tempRight, viewBottom, paint);
    }

    /**
     * Draws five dashed horizontal lines at fifths of maxHeight, labelled with fifths of maxValue,
     * then optional vertical lines at each slot center, then the two axes.
     */
    private void graduate(boolean grid) {

        int graduate = maxHeight / 5;
        int width = roundInteger((double) maxWidth / totalElements);
        int tempFirst = left;
        int paddingX = tempFirst + (width / 2);
        int startY = bottom - graduate - 4;

        int unit = maxValue / 5;

        String textUnit;

        Paint paintLineGraduate = new Paint();
        paintLineGraduate.setColor(colorLineGraduate);
        // Dashes of 2 pixels with 4-pixel gaps.
        paintLineGraduate.setPathEffect(new DashPathEffect(new float[]{2, 4}, 50));
        paintLineGraduate.setStrokeWidth(1);

        for (int a=0 ; a<5 ; a++) {

            canvas.drawLine(this.left, startY, this.right, startY, paintLineGraduate);

            textUnit = currency.format(unit*(a+1));

            // Labels end graduateLeft pixels left of the y axis, because marginLeft equals left.
            drawText(textUnit, this.marginLeft - this.graduateLeft, startY, colorText, Paint.Align.RIGHT);

            startY -= graduate;
        }

        if (grid) {

            for (int a=0 ; a<totalElements ; a++) {

                canvas.drawLine(paddingX, this.top, paddingX, this.bottom, paintLineGraduate);

                paddingX += width;
            }
        }

        // The y and x axes, in blue at 2 pixels, drawn over the grid.
        drawLine(this.left, this.top, this.left, this.bottom, Color.BLUE, 2);
        drawLine(this.left, this.bottom, this.right, this.bottom, Color.BLUE, 2);
    }

    /**
     * Rounds half up by reading the first digit after the decimal point in the string form: 83.33
     * gives 83 and 83.6 gives 84. A string without a point, such as Infinity from dividing by zero
     * elements, falls back to the cast, which gives Integer.MAX_VALUE.
     */
    private int roundInteger(double value) {

        String number = String.valueOf(value);
        int pointIndex = number.indexOf(".");
        int first = (int) value;

        if (pointIndex>-1) {

            int second;

            try {

                second = Integer.parseInt(number.substring(pointIndex+1, pointIndex+2));

                if (second>=5) {
                    return first+1;
                }
            } catch (NumberFormatException ignored) {}
        }

        return first;
    }

    /**
     * Rounds a non-negative integer up to a coarse axis ceiling, keeping only the first two
     * digits. The second digit becomes 5 when it is under 5 and 0 when the number is past its
     * first digit and 5, and the first digit then goes up by one. Every later digit becomes 0. For
     * example, 1234 gives 1500, 1550 and 1780 give 2000 and 7 gives 10. A single-digit input
     * always gives 10.
     */
    private int roundUp(int value) {

        String number = String.valueOf(value);
        StringBuilder stringBuilder = new StringBuilder();
        int updated, next, x = 0;
        // Past the first digit and 5, e.g. 1550 is past 1500 and so rounds up to 2000.
        boolean carry = number.length() >= 2 &&
                Integer.parseInt(number.substring(1)) > 5 * (int) Math.pow(10, number.length() - 2);

        do {

            next = x + 1;
            updated = Integer.parseInt(number.substring(x, next));

            // Second digit: under 5 it becomes 5; with the carry it becomes 0, so 1780 gives 2000;
            // a 5 without the carry stays, as in 1500.
            if (x == 1) {

                if (updated<5) {
                    updated = 5;
                } else if (carry) {
                    updated = 0;
                }

            } else if (x == 0) {

                if (number.length()>=2) {

                    // The carry makes 96 become 100: the first digit turns into 10 and the second
                    // becomes 0. A negative value would make parseInt throw on the leading "-".
                    if (carry) {
                        updated = updated + 1;
                    }
                } else {
                    updated = 10;
                }

            } else {
                updated = 0;
            }

            stringBuilder.append(updated);

        } while ((x=next) < number.length());

        // A result above Integer.MAX_VALUE makes this parse throw; for example, 2147483647 builds
        // 2500000000.
        return Integer.parseInt(stringBuilder.toString());
    }

    /**
     * Pixel height for a value: maxHeight * value / maxValue in long arithmetic so the product
     * can't overflow int. For example, height 800, value 750 and maxValue 1500 give 400. The value
     * is truncated first, a value above maxValue goes past maxHeight, and a zero maxValue throws
     * ArithmeticException.
     */
    private long getPointY(double value) {
        return (long) maxHeight * (long) value / maxValue;
    }

    /**
     * Each pass draws the segment from the previous point to the current one and then the circle
     * at the previous point, so circles cover the line ends. The first segment has zero length,
     * and the last circle is drawn after the loop.
     */
    private void drawTimeLine() {

        int width = roundInteger((double) maxWidth / totalElements);
        int previousX = left + (width / 2);
        int currentX = previousX;
        int startY = viewBottom - marginBottom - 3;
        int amountY = 0;

        for (int a=0 ; a<totalElements ; a++) {

            // With no amounts, positions stay unchanged and only labels are drawn.
            int nextAmountY = amountY;

            if (!amounts.isEmpty()) {

                nextAmountY = startY - (int) getPointY(getAmounts(a));

                if (a == 0) {
                    amountY = nextAmountY;
                }

                drawLine(previousX, amountY, currentX, nextAmountY,
                        colorIncome, lineChartPoint);

                drawCircle(previousX, amountY, radiusPoint-2, colorIncome, backgroundIncome);
            }

            drawText(labels1.get(a), currentX, bottom + getTextHeight(),
                    colorText, Paint.Align.CENTER);

            previousX = currentX;
            currentX += width;
            amountY = nextAmountY;
        }

        if (!amounts.isEmpty()) {

            drawCircle(previousX, amountY, radiusPoint-2, colorIncome, backgroundIncome);
        }

        graduate(vertLines);
    }

    /**
     * Same scheme as drawTimeLine, applied to both series, with circles of the full radiusPoint.
     */
    private void drawChartPoints() {

        int width = roundInteger((double) maxWidth / totalElements);
        int previousX = left + (width / 2);
        int currentX = previousX;
        int startY = viewBottom - marginBottom - 3;
        int incomeY = 0, expenseY = 0;

        for (int a=0 ; a<totalElements ; a++) {

            int nextIncomeY = incomeY;

            if (!incomes.isEmpty()) {

                nextIncomeY = startY - (int) getPointY(getIncomes(a));

                if (a == 0) {
                    incomeY = nextIncomeY;
                }

                drawLine(previousX, incomeY, currentX, nextIncomeY,
                        colorIncome, lineChartPoint);

                drawCircle(previousX, incomeY, radiusPoint, colorIncome, backgroundIncome);
            }

            if (!expenses.isEmpty()) {

                int nextExpenseY = startY - (int) getPointY(getExpenses(a));

                if (a == 0) {
                    expenseY = nextExpenseY;
                }

                drawLine(previousX, expenseY, currentX, nextExpenseY,
                        colorExpense, lineChartPoint);

                drawCircle(previousX, expenseY, radiusPoint, colorExpense, backgroundExpense);

                expenseY = nextExpenseY;
            }

            drawText(labels.get(a), currentX, bottom + getTextHeight(), colorText, Paint.Align.CENTER);

            previousX = currentX;
            currentX += width;
            incomeY = nextIncomeY;
        }

        if (!incomes.isEmpty()) {

            drawCircle(previousX, incomeY, radiusPoint, colorIncome, backgroundIncome);
        }

        if (!expenses.isEmpty()) {

            drawCircle(previousX, expenseY, radiusPoint, colorExpense, backgroundExpense);
        }

        graduate(vertLines);
    }

    /**
     * The pie's bounding box is a square as tall as the plot area, placed at marginLeft, and the
     * legend table sits to its right.
     */
    private void drawChartPie() {

        int size = (viewBottom - marginBottom) - marginTop;
        int top = marginTop;
        int left = marginLeft;
        int right = left + size;
        int bottom = viewBottom - marginBottom;
        // size/2 - size/4, so 800 gives 200: a hole half the pie's radius, filled with
        // gradientEnd, turns the pie into a ring.
        int radius = (size / 2) - (size / 4);
        float grade, sum = 0;
        float total = getTotal(amounts);

        Paint paint = new Paint();
        Paint paintBorder = new Paint();
        Paint paintCircle = new Paint();

        RectF rectF = new RectF(left, top, right, bottom);

        paintBorder.setStrokeWidth(lineChartPie);
        paintBorder.setAntiAlias(true);
        paintBorder.setStrokeCap(Paint.Cap.ROUND);
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setColor(gradientEnd);

        paintCircle.setAntiAlias(true);
        paintCircle.setColor(gradientEnd);

        for (int a=0 ; a<totalElements ; a++) {

            // sum accumulates the previous sweeps, so each slice starts where the last one ended;
            // angles run clockwise from 3 o'clock, as in Canvas.drawArc.
            if (a>0) sum += getGrade(a-1, total);
            grade = getGrade(a, total);

            paint.setColor(chartColors.get(a));
            // Each slice is filled first, then outlined in gradientEnd to separate it from its
            // neighbours.
            canvas.drawArc(rectF, sum, grade, true, paint);
            canvas.drawArc(rectF, sum, grade, true, paintBorder);
        }

        canvas.drawCircle(rectF.centerX(), rectF.centerY(), radius, paintCircle);

        // The widest name and the widest second-column text set the column widths, measured with
        // paintText as drawText last configured it.
        String textColumn1 = getElementWider(labels1);
        String textColumn2 = getElementWider(labels2);

        int textHeight = getTextHeight();

        int height = textHeight + 10;
        int paddingImage = 25;

        // Each column gets 10 percent extra room.
        int widthColumn1 = (int) ((float) getTextWidth(textColumn1) * 1.1);
        int widthColumn2 = (int) ((float) getTextWidth(textColumn2) * 1.1);
        int widthColumn3 = (int) ((float) getTextWidth("000000%") * 1.1);

        Log.i(TAG, "textColumn1: " + textColumn1 + ", textColumn2: " + textColumn2);

        int startLeftIcon = marginLeft + size + paddingImage;
        int startTopIcon = marginTop;
        int endRightIcon = startLeftIcon + height;
        int endBottomIcon = startTopIcon + height;

        int spaceRight = 16;
        int rowHeight = textHeight + spaceRight;
        int startLeftText = startLeftIcon + rowHeight;

        int startColumn1 = startLeftText;
        // The second column is right-aligned at the end of both widest widths, and the percentage
        // column ends one column width further right.
        int startColumn2 = startColumn1 + widthColumn1 + widthColumn2;
        int startColumn3 = startColumn2 + widthColumn3;

        int startY = startTopIcon + ((height / 4) * 3);
        int startNewY = startTopIcon;
        int nextTop = endBottomIcon;

        double newAmount = 0, newPercentage = 0, percentage;
        boolean hasOthers = false;

        for (int a=0 ; a<totalElements ; a++) {
            
            percentage = 100 * (amounts.get(a) / total);

            // Rows are drawn while their baseline is above the plot's bottom; every later element
            // is summed into one others row, drawn at the first baseline that didn't fit.
            if (startY < viewBottom - marginBottom) {
                
                paint.setColor(chartColors.get(a));
                canvas.drawRect(startLeftIcon, startNewY, endRightIcon, nextTop, paint);

                drawText(labels1.get(a), startColumn1, startY, colorText, Paint.Align.LEFT);
                drawText(labels2.get(a), startColumn2, startY, colorText, Paint.Align.RIGHT);
                drawText(functions.percentDouble(percentage), startColumn3, startY, colorText, Paint.Align.RIGHT);
                
                startY += rowHeight;
                startNewY += rowHeight;
                nextTop += rowHeight;

            } else {

                newAmount += amounts.get(a);
                newPercentage += percentage;
                hasOthers = true;
            }
        }

        if (hasOthers) {

            drawText(context.getString(R.string.others), startColumn1, startY, colorText, Paint.Align.LEFT);
            drawText(currency.format(newAmount), startColumn2, startY, colorText, Paint.Align.RIGHT);
            drawText(functions.percentDouble(newPercentage), startColumn3, startY, colorText, Paint.Align.RIGHT);
        }
    }

    /**
     * int total += Double truncates after each addition, so 1.5 and 1.5 give 1, then 2. The loop
     * covers totalElements entries, not the list size.
     */
    private int getTotal(@NonNull List<Double> amount) {

        int total = 0;

        for (int a=0 ; a<totalElements ; a++) {

            total += amount.get(a);
        }

        return total;
    }

    /**
     * Sweep in degrees using the truncated amount; for example, 300 out of a total of 400 gives
     * 270.
     */
    private float getGrade(int position, float total) {
        return 360f * ((float) getAmounts(position) / total);
    }

    /**
     * Truncated toward zero to int, as are the other two getters.
     */
    private int getIncomes(int position) {
        return (int) incomes.get(position).doubleValue();
    }

    private int getExpenses(int position) {
        return (int) expenses.get(position).doubleValue();
    }

    private int getAmounts(int position) {
        return (int) amounts.get(position).doubleValue();
    }

    /**
     * Builds a long palette of library template colors in a fixed repeated order plus 24 custom
     * colors, then takes totalElements consecutive entries from a random offset, so every call can
     * give different colors.
     */
    private ArrayList<Integer> getListColors() {

        ArrayList<Integer> listColors = new ArrayList<>();

        for (int c: ColorTemplate.VORDIPLOM_COLORS)
            listColors.add(c);

        for (int c: ColorTemplate.JOYFUL_COLORS)
            listColors.add(c);

        for (int c: ColorTemplate.COLORFUL_COLORS)
            listColors.add(c);

        for (int c: ColorTemplate.LIBERTY_COLORS)
            listColors.add(c);

        for (int c: ColorTemplate.PASTEL_COLORS)
            listColors.add(c);

        for (int c: ColorTemplate.COLORFUL_COLORS)
            listColors.add(c);

        for (int c: ColorTemplate.PASTEL_COLORS)
            listColors.add(c);

        for (int c: ColorTemplate.JOYFUL_COLORS)
            listColors.add(c);

        for (int c: ColorTemplate.VORDIPLOM_COLORS)
            listColors.add(c);

        for (int c: ColorTemplate.LIBERTY_COLORS)
            listColors.add(c);

        for (int c: ColorTemplate.PASTEL_COLORS)
            listColors.add(c);

        for (int c: ColorTemplate.LIBERTY_COLORS)
            listColors.add(c);

        for (int c: ColorTemplate.COLORFUL_COLORS)
            listColors.add(c);

        for (int c: ColorTemplate.JOYFUL_COLORS)
            listColors.add(c);

        for (int c: ColorTemplate.VORDIPLOM_COLORS)
            listColors.add(c);

        listColors.add(Color.argb(255, 255,0,0));
        listColors.add(Color.argb(255, 168,13,13));
        listColors.add(Color.argb(255, 173,55,16));
        listColors.add(Color.argb(255, 201,80,0));
        listColors.add(Color.argb(255, 255,102,0));
        listColors.add(Color.argb(255, 219,151,48));
        listColors.add(Color.argb(255, 247,247,81));
        listColors.add(Color.argb(255, 222,222,100));
        listColors.add(Color.argb(255, 247,247,183));
        listColors.add(Color.argb(255, 238,252,237));
        listColors.add(Color.argb(255, 144,130,120));
        listColors.add(Color.argb(255, 122,64,118));
        listColors.add(Color.argb(255, 95,58,116));
        listColors.add(Color.argb(255, 28,68,97));
        listColors.add(Color.argb(255, 19,96,138));
        listColors.add(Color.argb(255, 0,125,182));
        listColors.add(Color.argb(255, 0,147,221));
        listColors.add(Color.argb(255, 118,175,201));
        listColors.add(Color.argb(255, 159,200,218));
        listColors.add(Color.argb(255, 115,190,142));
        listColors.add(Color.argb(255, 74,168,94));
        listColors.add(Color.argb(255, 0,125,65));
        listColors.add(Color.argb(255, 6,101,58));
        listColors.add(Color.argb(255, 255,153,255));

        // The offset lies in [0, size - totalElements), so the run always fits. When the elements
        // outnumber the palette, the offset is 0 and every entry past the end gets the first
        // color.
        int randomNumber = getRandomNumber(listColors.size(), totalElements);

        ArrayList<Integer> arrayList = new ArrayList<>();

        for (int a=0 ; a<totalElements ; a++) {

            if (a >= listColors.size()) {

                arrayList.add(listColors.get(0));
                randomNumber = 0;

            } else {

                arrayList.add(listColors.get(randomNumber));
                randomNumber += 1;
            }
        }

        return arrayList;
    }

    private int getRandomNumber(int maxNum, int totalElements) {

        Random random = new Random();
        int value = 0;

        // a non-positive bound throws, in which case the list starts at the first color
        try {
            value = random.nextInt(maxNum-totalElements);
        } catch (IllegalArgumentException ignored) {}

        return value;
    }

    /**
     * Returns the text that is widest in pixels with paintText's current settings, or an empty
     * string for an empty list.
     */
    private String getElementWider(List<String> categories) {

        if (categories.isEmpty()) return "";

        ArrayList<ModelCategoryWidth> arrayList = new ArrayList<>();

        for (int a=0 ; a<categories.size() ; a++) {

            String category = categories.get(a);
            int textWidth = getTextWidth(category);
            arrayList.add(new ModelCategoryWidth(category, textWidth));
        }

        // widest text first
        Collections.sort(arrayList, (first, second) -> Integer.compare(second.getTextWidth(), first.getTextWidth()));

        for (ModelCategoryWidth model : arrayList) {

            Log.i(TAG, model.getCategory()+" ("+model.getTextWidth()+")");
        }

        return arrayList.get(0).getCategory();
    }

    /**
     * Plots up to five categories, each as a line through the slot centers in its own theme color,
     * then draws a legend box at the top right listing every category.
     */
    private void drawChartLines() {

        ArrayList<Integer> colors = new ArrayList<>();

        colors.add(getColor(R.color.blue_500));
        colors.add(getColor(R.color.red_500));
        colors.add(getColor(R.color.green_500));
        colors.add(getColor(R.color.orange_500));
        colors.add(getColor(R.color.purple_500));
        colors.add(getColor(R.color.yellow_500));
        colors.add(getColor(R.color.pink_500));
        colors.add(getColor(R.color.cyan_500));

        int width = roundInteger((double) maxWidth / totalElements);
        int tempFirst = this.left;
        int tempLast = tempFirst + (width / 2);

        // x labels are drawn only in the first pass.
        if (totalCategories >= 1) {

            lastX = new ArrayList<>();
            lastY = new ArrayList<>();

            for (String label : labels) {

                drawPoints(1, label, tempLast, colors.get(0));

                drawText(label, tempLast, bottom + getTextHeight(), colorText, Paint.Align.CENTER);

                tempLast += width;
            }
        }

        if (totalCategories >= 2) {

            lastX = new ArrayList<>();
            lastY = new ArrayList<>();
            tempLast = tempFirst + (width / 2);

            for (String label : labels) {

                drawPoints(2, label, tempLast, colors.get(1));

                tempLast += width;
            }
        }

        if (totalCategories >= 3) {

            lastX = new ArrayList<>();
            lastY = new ArrayList<>();
            tempLast = tempFirst + (width / 2);

            for (String label : labels) {

                drawPoints(3, label, tempLast, colors.get(2));

                tempLast += width;
            }
        }

        if (totalCategories >= 4) {

            lastX = new ArrayList<>();
            lastY = new ArrayList<>();
            tempLast = tempFirst + (width / 2);

            for (String label : labels) {

                drawPoints(4, label, tempLast, colors.get(3));

                tempLast += width;
            }
        }

        if (totalCategories >= 5) {

            lastX = new ArrayList<>();
            lastY = new ArrayList<>();
            tempLast = tempFirst + (width / 2);

            for (String label : labels) {

                drawPoints(5, label, tempLast, colors.get(4));

                tempLast += width;
            }
        }

        // The grid is drawn after the lines and before the legend box.
        graduate(vertLines);

        String maxElement = getLongestString(categories);

        // A local paint without text scaling both measures and draws the legend, so the measured
        // widths match what is drawn.
        Paint paintText = new Paint();

        paintText.setAntiAlias(true);
        paintText.setTextAlign(Paint.Align.RIGHT);
        paintText.setTextSize(textSize);
        paintText.setStrokeWidth(0);

        int paddingY = getTextHeight(paintText);

        // Row pitch is the text height plus a third of it.
        int height = paddingY + (getTextHeight(paintText) / 3);
        paddingY = getTextHeight(paintText);

        int paddingX = getTextWidth(maxElement, paintText);
        // Box height is two text heights of padding plus one row per plotted category.
        int legendBottom = top + (paddingY*2) + (totalCategories*height);
        int right = this.right;

        // Box width is the widest category plus two text heights, aligned to the plot's right
        // edge.
        drawRectangle(right-(paddingX+(paddingY*2)), top, right, legendBottom, lineRectangle, getAlphaColorRect());

        // Legend text is right-aligned one text height inside the box.
        paddingX = right - paddingY;
        paddingY = top + (paddingY*2);
        int addedPosition = 0;

        if (totalCategories >= 1) {

            for (int a=0 ; a<categories.size() ; a++) {

                // The first eight categories take the plot colors in order, and later ones cycle
                // through the same eight from the start.
                if (a < colors.size()) {

                    paintText.setColor(colors.get(a));
                } else {

                    paintText.setColor(colors.get(addedPosition));
                    addedPosition+=1;
                    if (addedPosition >= colors.size()) addedPosition = 0;
                }

                canvas.drawText(categories.get(a), paddingX, paddingY, paintText);
                paddingY += height;
            }
        }
    }

    /**
     * categoryNumber is 1-based. Each label's trend list must hold at least that many entries. A
     * label with no trend list is plotted at 0.
     */
    private void drawPoints(int categoryNumber, String label, int tempLast, int color) {

        // This bound stops categoryNumber from going past the categories counted for the chart.
        if (categoryNumber <= totalCategories) {

            int amountY;
            List<ModelTrends> listModel = trends.get(label);
            double amount = listModel != null ? listModel.get(categoryNumber-1).getAmount() : 0.0;

            // y uses the same baseline, 3 pixels above the axis, as the other charts.
            amountY = (viewBottom - marginBottom - 3) - (int) getPointY(amount);
            drawCircle(tempLast, amountY, radiusPoint, color, color);

            lastX.add(tempLast);
            lastY.add(amountY);

            int size = lastX.size();

            // Every point after the first is joined by a line to the point before it.
            if (size > 1) {
                drawLine(lastX.get(size-2), lastY.get(size-2), tempLast, amountY,
                        color, lineChartPoint);
            }
        }
    }

    /**
     * Semi-transparent legend fill matched to the background: light grey for 0, dark grey for 1,
     * white for 2 and near black for 3; any other value keeps light grey.
     */
    private int getAlphaColorRect() {

        int colorRect = Color.argb(200, 200, 200, 200);

        switch (background) {

            case 0:
                colorRect = Color.argb(200, 200, 200, 200);
                break;

            case 1:
                colorRect = Color.argb(200, 55, 55, 55);
                break;

            case 2:
                colorRect = Color.argb(200, 255, 255, 255);
                break;

            case 3:
                colorRect =Color.argb(200, 30, 30, 30);
                break;
        }

        return colorRect;
    }

    /**
     * Resolves a color resource id to its ARGB value.
     */
    private int getColor(int color) {

        return getContext().getResources().getColor(color);
    }

    /**
     * Stacks three centered lines at the top: the title with the launcher icon at the left, then
     * the account name and the app name at a third of the title size.
     */
    private void drawTitle(int textSize, int textColor) {

        Rect bounds = new Rect();

        paintTitle.setFakeBoldText(true);
        paintTitle.setTextSize(textSize);
        paintTitle.setColor(textColor);
        paintTitle.setTextScaleX(0.6f);
        paintTitle.getTextBounds(titleGraph, 0, titleGraph.length(), bounds);

        int textHeight = bounds.height();
        int textWidth = bounds.width();

        // Centered on viewWidth, the view width after onSizeChanged, rather than on the plot
        // bounds.
        int drawTextX = (viewWidth / 2) - (textWidth / 2);
        // Putting the baseline at the title's own bounds height places its top near y 0.
        int baselineY = textHeight;

        canvas.drawText(titleGraph, drawTextX, baselineY, paintTitle);

        Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.ic_launcher);

        if (drawable != null) {

            // The icon is a square from 5 pixels in, up to the title's baseline height.
            int size = baselineY;
            int top = 5;
            int bottom = size;
            int left = 5;
            int right = size;

            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);
        }

        // Integer division, so a 90-pixel title gives 30-pixel sub lines.
        paintTitle.setTextSize((float) (textSize / 3));
        paintTitle.setTextScaleX(1.2f);
        paintTitle.getTextBounds(selectedAccount, 0, selectedAccount.length(), bounds);

        textHeight = bounds.height();
        textWidth = bounds.width();

        drawTextX = (viewWidth / 2) - (textWidth / 2);
        // Each sub line goes one and a half of its own height below the previous baseline; the app
        // name below it uses its height plus 7 pixels.
        baselineY += textHeight + textHeight / 2;

        canvas.drawText(selectedAccount, drawTextX, baselineY, paintTitle);

        String appName = context.getString(R.string.app_name);

        paintTitle.setTextSize((float) (textSize / 3));
        paintTitle.setTextScaleX(1.2f);
        paintTitle.getTextBounds(appName, 0, appName.length(), bounds);

        textHeight = bounds.height();
        textWidth = bounds.width();

        drawTextX = (viewWidth / 2) - (textWidth / 2);
        baselineY += textHeight + 7;

        canvas.drawText(appName, drawTextX, baselineY, paintTitle);
    }

    /**
     * Only the size fields update; the width-based settings chosen in the constructor stay as they
     * were.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {

        this.viewWidth = w;
        this.viewHeight = h;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * canvas is stored first because every helper draws on that field. The title is drawn after
     * zoom and pan are applied, so it moves with the chart. A type outside 0 to 5 draws only the
     * background and the title.
     */
    @Override
    public void onDraw(Canvas canvas) {

        this.canvas = canvas;
        updateScreenMetrics();
        drawTitle(textSizeTitle, colorTitle);

        switch (type) {

            case 0:
                drawChartBars();
                break;

            case 1:
                drawChartPoints();
                break;

            case 2:
                drawChartArea();
                break;

            case 3:
                drawChartPie();
                break;

            case 4:
                drawTimeLine();
                break;

            case 5:
                drawChartLines();
                break;
        }

        // Pairs with the save in updateScreenMetrics.
        canvas.restore();
    }

    /**
     * Consumes every event.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:

                mode = DRAG;

                // Storing the touch point minus the committed pan makes each move's translation
                // continue from that pan: committed -200 and a touch-down at 500 give 700, and
                // moving to 450 then gives translateX -250.
                startX = event.getX() - previousTranslateX;
                startY = event.getY() - previousTranslateY;

                x1 = event.getX();
                y1 = event.getY();

                startTime = Calendar.getInstance().getTimeInMillis();

                break;

            case MotionEvent.ACTION_MOVE:

                translateX = event.getX() - startX;
                translateY = event.getY() - startY;

                // startX plus previousTranslateX is the touch-down point, so this is the distance
                // moved since then.
                double distance = Math.sqrt(Math.pow(event.getX() - (startX + previousTranslateX), 2) + Math.pow(event.getY() - (startY + previousTranslateY), 2));

                if (distance > 0) {
                    dragged = true;
                }

                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                mode = ZOOM;

                break;

            case MotionEvent.ACTION_UP:

                mode = NONE;

                dragged = false;

                // Commits the pan so the next drag starts from it.
                previousTranslateX = translateX;
                previousTranslateY = translateY;

                float x2 = event.getX();
                float y2 = event.getY();

                float horizontal = Math.abs(x2 - x1);
                float vertical = Math.abs(y2 - y1);

                long endTime = Calendar.getInstance().getTimeInMillis();
                long totalTime = endTime - startTime;

                // A swipe needs no zoom, more than SWIPE_DISTANCE pixels along some axis and more
                // than SWIPE_DURATION milliseconds.
                if (scaleFactor == 1 && (horizontal > SWIPE_DISTANCE || vertical > SWIPE_DISTANCE) &&
                        (totalTime > SWIPE_DURATION)) {

                    // Horizontal swipes cycle bars, points and area for date reports, or the color
                    // choice and a new palette for category reports; trend reports don't change.
                    if (horizontal > vertical) {

                        if (typeGraph.equals("reports_by_date")) {

                            if (this.type >= 2) {
                                this.type = 0;
                            } else {
                                this.type += 1;
                            }
                        }

                        if (typeGraph.equals("reports_by_category")) {

                            if (this.chartColor >= 4) {
                                this.chartColor = 0;
                            } else {
                                this.chartColor += 1;
                            }

                            this.chartColors = getListColors();
                        }

                    } else {

                        // Vertical swipes cycle the four backgrounds.
                        if (this.background >= 3) {
                            this.background = 0;
                        } else {
                            this.background += 1;
                        }

                        changeBackground();
                    }

                    invalidate();
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:

                mode = DRAG;

                previousTranslateX = translateX;
                previousTranslateY = translateY;

                break;
        }

        // The scale detector sees every event, including those handled above.
        gestureDetector.onTouchEvent(event);

        // Redraws while zooming, or while dragging a zoomed view; at scale 1 the pan clamp would
        // hold the translation at 0 anyway.
        if ((mode == DRAG && scaleFactor != 1 && dragged) || mode == ZOOM)
            invalidate();

        return true;
    }

    /**
     * Backgrounds 0 and 2 share dark text on white, and 1 and 3 share light text on black; each
     * pair differs only in the legend fill from getAlphaColorRect.
     */
    private void changeBackground() {

        switch (background) {

            case 0:
            case 2:
                setColors(Color.BLACK, Color.WHITE, Color.WHITE, Color.BLACK);
                break;

            case 1:
            case 3:
                setColors(Color.WHITE, Color.BLACK, Color.BLACK, Color.WHITE);
                break;
        }

        invalidate();
    }

    /**
     * Multiplies the running scale by each event's incremental factor and clamps it; for example,
     * at 4.8 a factor of 1.1 gives 5.28, which is held at 5.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            scaleFactor *= detector.getScaleFactor();

            scaleFactor = Math.max(1f, Math.min(scaleFactor, 5.0f));

            return true;
        }
    }
}
