/*
 * Draws an animated arc progress ring: a dashed track spanning sweepAngle from startAngle, a
 * round-capped arc covering progress times that sweep, and optionally a dot at the start angle.
 * Construction reads styled attributes into the nullable fields first and only then builds the
 * paints from them, so that order must hold. onSizeChanged sets the center, radius and arc bounds
 * that drawing and the sweep gradient depend on. setValue animates progress from its current value
 * toward value divided by max, and each frame updates progress and valueText and asks for a
 * redraw. setColorScheme swaps the gradient colors.
 */
package com.garmelix.doorbell.widget.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Point
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import app.util.ScreenUtils
import com.dravivia.garmelix.R
import com.garmelix.doorbell.R.styleable
import java.text.DecimalFormat
import config.CircleProgressDefaults
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

class ICloudCircleProgressView(
    context: Context?,
    attrs: AttributeSet?,
) : View(context, attrs) {

    private var valueText // 显示的中心数字text
            : String? = null
    private var maxValue // 最大值
            : Int? = 0
    private var shadowRadius // 阴影半径
            : Float? = null
    private var shadowEnabled // 是否添加阴影
            : Boolean? = null
    private var startAngle // 开始角度
            : Float? = null
    private var sweepAngle // 扫过的角度
            : Float? = null
    private var showDot // 是否显示圆点
            : Boolean? = null
    private var dotRadius // 圆点的直径，绘制时取一半作为半径
            : Float? = null
    private var dotColor // 圆点的颜色
            : Int? = null
    private var useGradient // 是否使用渐变色
            : Boolean? = null
    private var precision // text文本保留的小数位数
            : Int? = null
    private var animDuration // 渐变动效时长
            : Int? = null
    private var isProportional // 中心显示的text值是否按进度比例计算
            : Boolean? = null
    private var gradientResId // 渐变色颜色数组的资源ID
            : Int? = null
    private var lowColors // 低等级渐变色
            : IntArray? = intArrayOf(
        resources.getColor(R.color.purchase_progress_cir_l_near_color),
        resources.getColor(R.color.purchase_progress_cir_l_color)
    )
    private var mediumColors // 中等级渐变色
            : IntArray? = intArrayOf(
        resources.getColor(R.color.purchase_progress_cir_m_near_color),
        resources.getColor(R.color.purchase_progress_cir_m_color)
    )
    private var highColors // 高等级渐变色
            : IntArray? = intArrayOf(
        resources.getColor(R.color.purchase_progress_cir_h_near_color),
        resources.getColor(R.color.purchase_progress_cir_h_color)
    )
    /**
     * Starts as the low set. readAttributes replaces it with a resource array when
     * cpGradientColors is given, and setColorScheme replaces it again later.
     */
    private var colors // 当前的渐变色
            : IntArray? = lowColors
    private var shadowColor // 阴影颜色
            : Int? = null
    private var trackColor // 轨迹颜色
            : Int? = null
    private var progressColor // 进度条颜色
            : Int? = null
    /**
     * Fraction of sweepAngle that the progress arc covers. It starts at 0 and only the animator
     * changes it, running from the current value to the end value that setValue computes.
     */
    private var progress // 动画进度
            : Float? = null

    private var center: Point? = null // 坐标原点
    private var radius // 圆弧半径
            : Float? = null
    private var arcBounds // 绘制圆弧的矩形边界
            : RectF? = null
    private var animator: ValueAnimator? = null // 渐变动画
    private var trackPaint // 轨迹画笔
            : Paint? = null
    private var progressPaint // 进度条画笔
            : Paint? = null
    private var dotPaint // 圆点画笔
            : Paint? = null
    private var gradient // 颜色渐变着色器
            : SweepGradient? = null
    private var trackWidth // 轨迹宽度
            : Float? = null
    private var progressWidth // 进度条宽度
            : Float? = null


    private var antiAlias // 抗锯齿
            : Boolean? = null

    /**
     * Set in onSizeChanged to radius plus half the wider stroke, which is half the side of
     * arcBounds, so the dot lands on the middle of the stroke.
     */
    private var arcRadius // 圆弧的半径（用于绘制小球）
            : Float? = null


    init {
        // A software layer lets the shadow layer set on progressPaint render on the arcs, since
        // hardware-accelerated canvases on older platform levels ignore shadow layers on non-text
        // drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        progress = 0f
        center = Point()
        arcBounds = RectF()
        animator = ValueAnimator()

        // readAttributes must run before initPaints, which reads the fields it fills through !!
        // and would throw on null.
        readAttributes(attrs, context)
        initPaints()
    }

    /**
     * Builds the three paints from the attribute values. The track is dashed 10dp on and 8dp off,
     * converted to pixels, and the dot paint fills instead of stroking.
     */
    private fun initPaints() {
        // 生成虚线
        val effects = DashPathEffect(
            floatArrayOf(
                ScreenUtils.dp2px(context, 10f).toFloat(),
                ScreenUtils.dp2px(context, 8f).toFloat()
            ), 0f
        )
        // 进度条画笔
        val progressPaint = Paint()
        this.progressPaint = progressPaint
        // The solid color set below only shows while no shader is set, because updateGradient puts
        // a sweep gradient on this paint.
        progressPaint.isAntiAlias = antiAlias ?: this.antiAlias!!
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeWidth = progressWidth ?: this.progressWidth!!
        progressPaint.strokeCap = Paint.Cap.ROUND
        progressPaint.color = progressColor ?: this.progressColor!!

        // 设置背景圆弧的画笔
        val trackPaint = Paint()
        this.trackPaint = trackPaint
        trackPaint.isAntiAlias = antiAlias ?: this.antiAlias!!
        trackPaint.style = Paint.Style.STROKE
        trackPaint.strokeWidth = trackWidth ?: this.trackWidth!!
        trackPaint.strokeCap = Paint.Cap.ROUND
        trackPaint.color = trackColor ?: this.trackColor!!
        // 轨迹画成虚线
        trackPaint.pathEffect = effects

        // 设置小球画笔
        val dotPaint = Paint()
        this.dotPaint = dotPaint
        dotPaint.isAntiAlias = antiAlias ?: this.antiAlias!!
        dotPaint.style = Paint.Style.FILL
        dotPaint.strokeCap = Paint.Cap.ROUND
        dotPaint.color = dotColor ?: this.dotColor!!
    }

    private fun readAttributes(attrs: AttributeSet?, context: Context?) {
        val array = context!!.obtainStyledAttributes(
            attrs,
            styleable.ICloudCircleProgressView
        )
        // Each value falls back to a CircleProgressDefaults value or a fixed color, so the fields
        // used with !! elsewhere are non-null afterwards. valueText is the exception and stays
        // null when cpValueText is absent.
        antiAlias = array.getBoolean(styleable.ICloudCircleProgressView_cpAntiAlias, CircleProgressDefaults.defaultAntiAlias())
        showDot = array.getBoolean(styleable.ICloudCircleProgressView_cpShowDot, CircleProgressDefaults.defaultShowDot())
        isProportional = array.getBoolean(styleable.ICloudCircleProgressView_cpProportional, CircleProgressDefaults.defaultProportional())
        precision = array.getInt(styleable.ICloudCircleProgressView_cpPrecision, CircleProgressDefaults.defaultPrecision())
        trackColor = array.getColor(styleable.ICloudCircleProgressView_cpTrackColor, Color.GRAY)
        trackWidth = array.getDimension(styleable.ICloudCircleProgressView_cpTrackWidth, CircleProgressDefaults.defaultTrackWidth())
        progressColor = array.getColor(styleable.ICloudCircleProgressView_cpProgressColor, resources.getColor(R.color.purchase_progress_cir_m_color))
        progressWidth = array.getDimension(styleable.ICloudCircleProgressView_cpProgressWidth, CircleProgressDefaults.defaultProgressWidth())
        dotColor = array.getColor(styleable.ICloudCircleProgressView_cpDotColor, Color.WHITE)
        dotRadius = array.getDimension(styleable.ICloudCircleProgressView_cpDotRadius, CircleProgressDefaults.defaultDotRadius())
        animDuration = array.getInt(styleable.ICloudCircleProgressView_cpAnimDuration, CircleProgressDefaults.defaultDuration())
        valueText = array.getString(styleable.ICloudCircleProgressView_cpValueText)
        maxValue = array.getInt(styleable.ICloudCircleProgressView_cpMaxValue, CircleProgressDefaults.defaultMaxValue())
        startAngle = array.getFloat(styleable.ICloudCircleProgressView_cpStartAngle, CircleProgressDefaults.defaultStartAngle())
        sweepAngle = array.getFloat(styleable.ICloudCircleProgressView_cpSweepAngle, CircleProgressDefaults.defaultSweepAngle())
        shadowColor = array.getColor(styleable.ICloudCircleProgressView_cpShadowColor, Color.BLACK)
        shadowEnabled = array.getBoolean(styleable.ICloudCircleProgressView_cpShadowEnabled, CircleProgressDefaults.defaultShadowEnabled())
        shadowRadius = array.getFloat(styleable.ICloudCircleProgressView_cpShadowRadius, CircleProgressDefaults.defaultShadowRadius())
        useGradient = array.getBoolean(styleable.ICloudCircleProgressView_cpUseGradient, CircleProgressDefaults.defaultUseGradient())
        gradientResId = array.getResourceId(styleable.ICloudCircleProgressView_cpGradientColors, 0)
        // getResourceId returns the default 0 when the attribute is absent, and colors then keeps
        // the low set.
        if (gradientResId != 0) {
            colors = resources.getIntArray(gradientResId!!)
        }

        // The TypedArray is recycled only after every value has been read from it.
        array.recycle()
    }

    private fun drawBackground(canvas: Canvas) {
    }

    private fun drawProgress(canvas: Canvas) {
        canvas.save()
        // The shadow goes on the progress paint only, so the dashed track is drawn without it.
        if (shadowEnabled!!) {
            progressPaint!!.setShadowLayer(shadowRadius!!, 0f, 0f, shadowColor!!)
        }
        // The track is drawn first with the full sweep so the progress arc paints over it. For
        // example, sweep 270 and progress 0.5 give a 135-degree progress arc from startAngle.
        canvas.drawArc(arcBounds!!, startAngle!!, sweepAngle!!, false, trackPaint!!)
        canvas.drawArc(arcBounds!!, startAngle!!, sweepAngle!! * progress!!, false, progressPaint!!)
        canvas.restore()
    }

    /**
     * 在开始角度所在的圆弧位置绘制圆点，开始角度需在0到360之间
     *
     * @param canvas Canvas
     */
    private fun drawDot(canvas: Canvas) {
        // Every quadrant branch reduces to (cx + r·cos a, cy + r·sin a), with angles clockwise
        // from three o'clock as Canvas uses them. For example, startAngle 90 gives (cx, cy + r),
        // the bottom of the ring.
        val x: Float?
        val y: Float?
        if (startAngle!! >= 0 && startAngle!! <= 90) {
            x = (center!!.x + arcRadius!!
                    * sin((90 - startAngle!!) * Math.PI / 180)).toFloat()
            y = (center!!.y + arcRadius!!
                    * cos((90 - startAngle!!) * Math.PI / 180)).toFloat()
        } else if (startAngle!! >= 90 && startAngle!! <= 180) {
            x = (center!!.x - arcRadius!!
                    * cos((180 - startAngle!!) * Math.PI / 180)).toFloat()
            y = (center!!.y + arcRadius!!
                    * sin((180 - startAngle!!) * Math.PI / 180)).toFloat()
        } else if (startAngle!! > 180 && startAngle!! <= 270) {
            x = (center!!.x - arcRadius!!
                    * sin((270 - startAngle!!) * Math.PI / 180)).toFloat()
            y = (center!!.y - arcRadius!!
                    * cos((270 - startAngle!!) * Math.PI / 180)).toFloat()
        } else if (startAngle!! >= 270 && startAngle!! <= 360) {
            x = (center!!.x + arcRadius!!
                    * sin((startAngle!! - 270) * Math.PI / 180)).toFloat()
            y = (center!!.y - arcRadius!!
                    * cos((startAngle!! - 270) * Math.PI / 180)).toFloat()
        } else {
            // Angles outside 0 to 360 leave x and y null, and the !! in the draw call then throws
            // NullPointerException.
            x = null
            y = null
        }
        canvas.drawCircle(x!!, y!!, dotRadius!! / 2, dotPaint!!)
    }

    private fun animateTo(start: Float, end: Float, time: Int) {
        // Cancelling first stops an earlier animation from writing progress alongside the new one.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(start, end)
        animator!!.duration =   time.toLong()
        animator!!.addUpdateListener { animation -> updateAnimatedValue(animation) }
        animator!!.start()
    }

    private fun updateAnimatedValue(it: ValueAnimator) {
        // animatedValue is a Float because the animator is built with ofFloat. In proportional
        // mode, progress 0.5 with maxValue 365 yields 182, which is then formatted with precision.
        progress = it.animatedValue as Float
        // 比例型按当前进度计算显示值，否则直接格式化已设置的数字字符. Text that an earlier frame
        // formatted with the locale's digits or decimal sign is no plain number and is kept.
        valueText =
            if (isProportional!!) formatValue(
                (progress!! * maxValue!!).toInt(),
                precision!!
            ) else if (isNumber(valueText!!)) formatValue(
                valueText!!.toDouble().toInt(), precision!!
            ) else valueText
        // The redraw makes onDraw pick up the new progress for the arc.
        postInvalidate()
    }

    private fun updateGradient() {
        // With null positions the colors spread evenly around the full circle, starting from the
        // three o'clock direction. center is (0,0) until onSizeChanged, which calls this again.
        gradient = SweepGradient(
            center!!.x.toFloat(), center!!.y.toFloat(), colors!!, null
        )
        progressPaint!!.setShader(gradient)
    }

    /**
     * 判斷是數字還是其他的
     */
    fun isNumber(str: String): Boolean {
        var flag = false
        try {
            // 带小数点也可以通过
            str.toDouble()
            flag = true
        } catch (e: Exception) {
        }
        return flag
    }

    /**
     * 显示的数据保留位数
     */
    fun formatValue(value: Int, scale: Int): String {
        // A negative scale throws. Zero gives a pattern with no fraction digits.
        if (scale < 0) {
            throw IllegalArgumentException("The   scale   must   be   a   positive   integer   or   zero")
        } else if (scale == 0) {
            val decimalFormat = DecimalFormat("0")
            return decimalFormat.format(value)
        } else {
            // Builds the pattern with one zero per decimal place: scale 2 gives "0.00", so 7
            // becomes "7.00" with the default locale's decimal sign. Because value is an Int, the
            // fraction digits are always zeros.
            var tar = "0."
            var i = 0
            while (i < scale) {
                tar += "0"
                i++
            }
            val decimalFormat = DecimalFormat(tar)
            return decimalFormat.format(value)
        }
    }

    /**
     * 设置进度颜色方案
     */
    fun setColorScheme(scheme: Int): ICloudCircleProgressView {
        // 1, 2 and 3 pick the low, medium and high sets, and any other value falls back to low.
        when (scheme) {
            1 -> colors = lowColors
            2 -> colors = mediumColors
            3 -> colors = highColors
            else -> colors = lowColors
        }
        // With gradients off, colors changes but the paint keeps its solid progressColor, so the
        // ring looks the same.
        if (useGradient!!) {
            updateGradient()
        }
        // The view is redrawn with the new shader, and returning this allows chaining.
        invalidate()
        return this
    }

    /**
     * 设置显示的值
     *
     * @param valueText 设置显示的text值
     * @param maxValue  最大值
     *
     * @return 链式调用，返回CircleVIew本身
     */
    fun setValue(valueText: String, maxValue: Int): ICloudCircleProgressView {
        val start: Float
        val end: Float
        // Non-numeric text is stored, but progress and maxValue stay as they were and no animation
        // runs.
        if (isNumber(valueText)) {
            start = progress!!
            this.valueText = valueText
            this.maxValue = maxValue
            // For example, 30 of 365 gives about 0.082. A maxValue of 0 gives Infinity or NaN from
            // float division rather than an exception.
            end = valueText.toFloat() / maxValue.toFloat()
            // A ratio strictly between 0.98 and 0.99, such as 359/365 ≈ 0.984, animates to 0.96
            // instead, while 0.99 and above keep their own value.
            if (end > 0.98 && end < 0.99) {
                animateTo(start, 0.96f, animDuration!!)
            } else {
                animateTo(start, end, animDuration!!)
            }
        } else {
            this.valueText = valueText
        }
        return this
    }

    // The device page sets the days left and their colour level under these names
    fun setDays(valueText: String, maxValue: Int): ICloudCircleProgressView {
        return setValue(valueText, maxValue)
    }

    fun setLevel(scheme: Int): ICloudCircleProgressView {
        return setColorScheme(scheme)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBackground(canvas)
        drawProgress(canvas)
        // The dot is drawn after the arcs so it sits on top of the ring's start.
        if (showDot!!) {
            drawDot(canvas)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        center!!.x = w / 2
        center!!.y = h / 2
        // The wider stroke is reserved twice on each axis. For example, w = h = 300, no padding
        // and widths 10 and 20 give diameter 20 and radius (300 − 40) / 2 = 130.
        val diameter = max(progressWidth!!, trackWidth!!)
        radius = (min(
            w - paddingLeft - paddingRight - diameter * 2,
            h - paddingBottom - paddingTop - diameter * 2
        ) / 2f)
        // Continuing that example, arcRadius is 140 and the bounds run from 10 to 290 around
        // center 150, so the 20px stroke reaches the view edges.
        arcRadius = radius!! + diameter / 2
        arcBounds!!.left = center!!.x - radius!! - diameter / 2
        arcBounds!!.top = center!!.y - radius!! - diameter / 2
        arcBounds!!.right = center!!.x + radius!! + diameter / 2
        arcBounds!!.bottom = center!!.y + radius!! + diameter / 2
        // The gradient is rebuilt because its center is fixed when the shader is created and has
        // just moved.
        if (useGradient!!) {
            updateGradient()
        }
    }
}
