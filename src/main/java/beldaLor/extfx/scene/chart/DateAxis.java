package beldaLor.extfx.scene.chart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Side;
import javafx.scene.chart.Axis;
import javafx.util.StringConverter;

/**
 * Time axis for charts of Date against values. With auto-ranging it spans the dates of the data,
 * otherwise it shows the window between the lower and upper bounds. Ticks fall on round time steps
 * (seconds to years) chosen so that about one label fits in every 100 pixels.
 */
public class DateAxis extends Axis<Date> {

	private static final long SEG = 1000, MIN = 60 * SEG, HORA = 60 * MIN, DIA = 24 * HORA;
	private static final long[] PASOS = { SEG, 2 * SEG, 5 * SEG, 10 * SEG, 15 * SEG, 30 * SEG, MIN, 2 * MIN,
			5 * MIN, 10 * MIN, 15 * MIN, 30 * MIN, HORA, 2 * HORA, 3 * HORA, 6 * HORA, 12 * HORA, DIA, 2 * DIA,
			7 * DIA, 14 * DIA, 30 * DIA, 91 * DIA, 182 * DIA, 365 * DIA };
	private static final double PIXELES_POR_TICK = 100;

	private final ObjectProperty<Date> lowerBound = new SimpleObjectProperty<>(this, "lowerBound");
	private final ObjectProperty<Date> upperBound = new SimpleObjectProperty<>(this, "upperBound");
	private StringConverter<Date> tickLabelFormatter;
	// dates of the data last given by the chart, used by auto-ranging
	private long dataMin = Long.MAX_VALUE, dataMax = Long.MIN_VALUE;
	private long paso = MIN;

	public DateAxis() {
		long ahora = System.currentTimeMillis();
		lowerBound.set(new Date(ahora - 5 * MIN));
		upperBound.set(new Date(ahora));
		lowerBound.addListener(o -> rangoCambiado(!isAutoRanging()));
		upperBound.addListener(o -> rangoCambiado(!isAutoRanging()));
		autoRangingProperty().addListener(o -> rangoCambiado(true));
	}

	// bounds set by hand are shown at once; under auto-ranging the next layout sets them itself
	private void rangoCambiado(boolean relayout) {
		invalidateRange();
		if (relayout)
			requestAxisLayout();
	}

	public final ObjectProperty<Date> lowerBoundProperty() {
		return lowerBound;
	}

	public final Date getLowerBound() {
		return lowerBound.get();
	}

	public final void setLowerBound(Date date) {
		lowerBound.set(date);
	}

	public final ObjectProperty<Date> upperBoundProperty() {
		return upperBound;
	}

	public final Date getUpperBound() {
		return upperBound.get();
	}

	public final void setUpperBound(Date date) {
		upperBound.set(date);
	}

	/**
	 * Tick labels are written with this converter; without one the format follows the tick step.
	 */
	public final void setTickLabelFormatter(StringConverter<Date> formatter) {
		tickLabelFormatter = formatter;
		rangoCambiado(true);
	}

	@Override
	public void invalidateRange(List<Date> data) {
		dataMin = Long.MAX_VALUE;
		dataMax = Long.MIN_VALUE;
		for (Date d : data) {
			if (d == null)
				continue;
			dataMin = Math.min(dataMin, d.getTime());
			dataMax = Math.max(dataMax, d.getTime());
		}
		super.invalidateRange(data);
	}

	@Override
	protected Object autoRange(double length) {
		if (dataMin > dataMax)
			return getRange();
		// a single date is shown in the middle of one minute
		if (dataMin == dataMax)
			return new long[] { dataMin - MIN / 2, dataMax + MIN / 2 };
		return new long[] { dataMin, dataMax };
	}

	@Override
	protected void setRange(Object range, boolean animate) {
		long[] r = (long[]) range;
		setLowerBound(new Date(r[0]));
		setUpperBound(new Date(r[1]));
	}

	@Override
	protected Object getRange() {
		return new long[] { getLowerBound().getTime(), getUpperBound().getTime() };
	}

	@Override
	protected List<Date> calculateTickValues(double length, Object range) {
		long[] r = (long[]) range;
		long span = r[1] - r[0];
		List<Date> ticks = new ArrayList<>();
		if (span <= 0) {
			ticks.add(new Date(r[0]));
			return ticks;
		}
		double maxTicks = Math.max(2, length / PIXELES_POR_TICK);
		paso = PASOS[PASOS.length - 1];
		for (long p : PASOS) {
			if (span / p <= maxTicks) {
				paso = p;
				break;
			}
		}
		// ticks fall on multiples of the step in local time, so days start at midnight
		long zona = TimeZone.getDefault().getOffset(r[0]);
		long t = Math.floorDiv(r[0] + zona + paso - 1, paso) * paso - zona;
		for (; t <= r[1]; t += paso)
			ticks.add(new Date(t));
		if (ticks.isEmpty())
			ticks.add(new Date(r[0]));
		return ticks;
	}

	@Override
	protected String getTickMarkLabel(Date date) {
		if (tickLabelFormatter != null)
			return tickLabelFormatter.toString(date);
		String patron = paso < MIN ? "HH:mm:ss" : paso < DIA ? "dd/MM HH:mm" : "dd/MM/yy";
		return new SimpleDateFormat(patron).format(date);
	}

	private boolean isVertical() {
		return getSide() != null && getSide().isVertical();
	}

	private double getLength() {
		return isVertical() ? getHeight() : getWidth();
	}

	@Override
	public double getDisplayPosition(Date date) {
		long min = getLowerBound().getTime();
		double pos = (date.getTime() - min) * getLength() / (getUpperBound().getTime() - min);
		return isVertical() ? getLength() - pos : pos;
	}

	@Override
	public Date getValueForDisplay(double displayPosition) {
		double pos = isVertical() ? getLength() - displayPosition : displayPosition;
		long min = getLowerBound().getTime();
		return new Date(min + Math.round(pos * (getUpperBound().getTime() - min) / getLength()));
	}

	@Override
	public double getZeroPosition() {
		return Double.NaN;
	}

	@Override
	public boolean isValueOnAxis(Date date) {
		return date.getTime() >= getLowerBound().getTime() && date.getTime() <= getUpperBound().getTime();
	}

	@Override
	public double toNumericValue(Date date) {
		return date == null ? Double.NaN : date.getTime();
	}

	@Override
	public Date toRealValue(double value) {
		return new Date((long) value);
	}
}
