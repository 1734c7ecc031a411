/*
 * Draws a bar chart of category frequency data held in a matrix with one row per independent label
 * and one column per category label, either as one stacked bar per row or as clustered groups with
 * one bar per category. recomputeBins turns the matrix into the bin counts, class marks and labels
 * that the inherited HistogramPanel drawing reads. It must run again whenever the plot type, the
 * percent mode or the matrix changes, and setState does this for each of those actions. paint
 * reserves a right margin for the legend before the superclass draws scales and bins, and
 * paintBins picks the stacked or clustered painter. Mouse motion stores the pointer position and
 * repaints, so the bar under the pointer gets its category name.
 */
package Stat;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.text.NumberFormat;

/**
 * This class is responsible for drawing histograms of category data.
 * It creates one "Category Histogram" panel
 */
public class CatHistogram extends HistogramPanel implements HistogramIF, MouseMotionListener
{

    // Bin info
    protected int[] binCount = {0};
    /**
     * Frequency matrix indexed [row][category]. Every row is treated as having freqs[0].length
     * columns, and setState action 43 replaces it with its transpose.
     */
    private double[][] freqs;
    /**
     * Sum of each row of freqs, refilled by recomputeBins. Stacked bars are this tall, and percent
     * mode divides by it.
     */
    private double[] totalFreq;
    private double allTotal = 0;
    protected double[] classMarks = null;
    /**
     * One label per bin position plus one extra slot, so the trailing gap after the last bar or
     * group also gets an entry.
     */
    protected String[] classMarkLabels = null;
    /**
     * Category names, shown in the legend and in the hover label, and used to pick bar colors.
     */
    private String[] cats;
    /**
     * Row names, drawn under each stacked bar or under each clustered group.
     */
    private String[] indeps;

    // Data range info
    protected double minValue;
    protected double maxValue;
    protected int maxBin; // highest bin count

    /**
     * PrettyScaleData object
     */
    public PrettyScaleData psd;

    /**
     * Vertical scale from zero to maxBin. Its first scale value sets the tick step in
     * paintVerticalScale.
     */
    public PrettyScale vertScale;

    /**
     * NumberFormat object.
     */
    public NumberFormat nf;

    // placeholder data returned by getData
    protected double[] dummy = {0.0};

    protected double dx;

    protected int plotType;
    /**
     * Last pointer position stored by mouseMoved. Both bar painters compare it with bar bounds to
     * place the hover label, and it starts at 0,0.
     */
    protected int mouseX;
    protected int mouseY;

    protected boolean legend;
    static final int UNSTACKED = 0;
    static final int STACKED = 1;
    /**
     * When set, each row is rescaled to 100 in both layouts.
     */
    protected boolean showPercents;

    private HistogramBox box;

    /**
     * Starts in stacked mode with a legend. Bins are built before super.update so the panel reads
     * filled arrays. freqs needs at least one row, because recomputeBins reads freqs[0].
     */
    public CatHistogram(String[] indeps, String[] cats, double[][] freqs)
    {
        this.gridColor = new Color(0xff, 0xcc, 0x99);

        this.indeps = indeps;
        this.cats = cats;
        this.freqs = freqs;
        this.box = null;
        this.dx = 1;
        this.maxBin = 0;
        this.plotType = STACKED;
        // Provisional value only; recomputeBins overwrites it straight away from the plot type.
        this.numberBins = indeps.length;
        this.topOffset = 0;
        this.bottomOffset = 40;
        this.rightOffset = 0;
        this.grid = true;
        this.centerLabels = true;
        this.drawTitle = false;
        this.legend = true;
        this.showPercents = false;
        this.nf = NumberFormat.getNumberInstance();
        this.mouseX = 0;
        this.mouseY = 0;
        addMouseMotionListener(this);
        recomputeBins();
        super.update(this);
    }

    public void recompute()
    {
        recomputeBins();
    }

    /**
     * Label for gap bins, so no text appears under the empty slots.
     */
    private String SPACE = " ";

    /**
     * Lays out the bins. Clustered mode gives each row one bin per category followed by an empty
     * gap bin. Stacked mode gives each row one bar followed by a gap. The gap after the last row
     * is not counted.
     */
    public void recomputeBins()
    {
        if (plotType == UNSTACKED)
        {
            // Example: 3 rows and 2 categories give 3*3-1 = 8 bins. Row 0 uses bins 0 and 1 with a
            // gap at 2, row 1 uses 3 and 4 with a gap at 5, and row 2 uses 6 and 7.
            numberBins = freqs.length * (freqs[0].length + 1) - 1;
        }
        else
        {
            // Example: 3 rows give 5 bins, with bars at 0, 2 and 4 and gaps at 1 and 3.
            numberBins = 2 * freqs.length - 1;
        }
        binCount = new int[numberBins];
        count = binCount;
        classMark = new double[numberBins+1];
        classMarkLabels = new String[numberBins+1];
        //cat naming

        int i, j, k;
        totalFreq = new double[freqs.length];
        allTotal = 0;
        maxBin = 0;
        for (i=0; i<freqs.length; i++)
        {
            totalFreq[i] = 0;
            for (j=0; j<freqs[0].length; j++)
            {
                totalFreq[i] += freqs[i][j];
                if (plotType == UNSTACKED)
                {
                    k = (freqs[0].length + 1) * i + j;
                    // Rounds up, so a frequency of 2.1 gives a bin of height 3 and the scale is
                    // never shorter than the data.
                    binCount[k] = (int) Math.ceil(freqs[i][j]);
                    classMark[k] = k;
                    classMarkLabels[k] = cats[j];
                }
            }
            allTotal += totalFreq[i];
            if (plotType == UNSTACKED)
            {
                if (showPercents)
                {
                    for (j=0; j<freqs[0].length; j++)
                    {
                        k = (freqs[0].length + 1) * i + j;
                        // Example: row {3,1} becomes 75 and 25. Each value is rounded on its own,
                        // so a row {1,1,1} gives 33 each, summing to 99.
                        binCount[k] = (int) Math.round(freqs[i][j] * 100 / totalFreq[i]);
                    }
                }
                // Gap bin after row i. For the last row this index equals binCount.length, so only
                // the class mark and label arrays, which have the extra slot, are written there.
                k = (freqs[0].length + 1) * (i + 1) - 1;
                if (k < binCount.length)
                {
                    binCount[k] = 0;
                }
                classMark[k] = k;
                classMarkLabels[k] = SPACE;
            }
            else
            {
                if (showPercents)
                {
                    // In stacked percent mode every bar has the full height 100, whatever its
                    // total.
                    binCount[2*i] = 100;
                }
                else
                {
                    binCount[2*i] = (int) Math.ceil(totalFreq[i]);
                }
                classMark[2*i] = 2 * i;
                classMarkLabels[2*i] = indeps[i];
                if (2*i+1 < binCount.length)
                {
                    binCount[2*i+1] = 0;
                }
                classMark[2*i+1] = 2 * i + 1;
                classMarkLabels[2*i+1] = SPACE;
            }
        }

        minValue = 0;
        // The horizontal range covers bin indices 0 to numberBins-1.
        maxValue = numberBins - 1;
        maxBin = 0;
        for (i=0; i<binCount.length; i++)
        {
            if (binCount[i] > maxBin)
            {
                maxBin = binCount[i];
            }
        }
        // With useData true, prettyScale stores these bounds unrounded.
        prettyScale(minValue, maxValue, true);
        vertScale = new PrettyScale(0.0, (double) maxBin);

    }

    private void calculateBins()
    {
    }

    /**
     * @return the NumberFormat object
     */
    public NumberFormat getNumberFormat()
    {
        return nf;
    }

    /**
     * @return the PrettyScaleData object
     */
    public PrettyScaleData getPsd()
    {
        return psd;
    }

    /**
     * Doubles min and max, then takes the exponent as the floor of the range's logarithm divided
     * by HistogramData.log10. With useData the given bounds are stored with that exponent.
     * Otherwise the doubled bounds are divided by exp(log10*exponent), floored or ceiled,
     * multiplied back and halved, so they snap outward to half steps of that power.
     */
    public void prettyScale(double min, double max, boolean useData)
    {

        double doubleMin = 2 * min;
        double doubleMax = 2 * max;
        double range = doubleMax - doubleMin;
        double logRange = Math.log(range) / HistogramData.log10;
        long exponent;
        exponent = Math.round(Math.floor(logRange));

        if(useData)
        {
            psd = new PrettyScaleData(min, max, exponent);
            return;
        }

        double scaledMin = doubleMin / Math.exp(HistogramData.log10 * exponent);
        double scaledMax = doubleMax / Math.exp(HistogramData.log10 * exponent);
        double roundedMin = Math.exp(HistogramData.log10 * exponent)
            * Math.round(Math.floor(scaledMin)) / 2;
        double roundedMax = Math.exp(HistogramData.log10 * exponent)
            * Math.round(Math.ceil(scaledMax)) / 2;
        psd = new PrettyScaleData(roundedMin, roundedMax, exponent);
    }

    /**
     * @return number of bins
     */
    public int getNumberBins()
    {
        return numberBins;
    }

    /**
     * @return an array of bin counts
     */
    public int[] getBinCount()
    {
        return binCount;
    }

    /**
     * @return the min data value
     */
    public double getMin()
    {
        return minValue;
    }

    /**
     * @return the max data value
     */
    public double getMax()
    {
        // While box is null, the axis maximum is the bin count, one more than maxValue.
        if (box == null)
        {
            return getNumberBins();
        }
        return maxValue;
    }

    public boolean useClassMarkLabels()
    {
        return true;
    }

    public double[] getClassMarks()
    {
        return classMark;
    }

    public String[] getClassMarkLabels()
    {
        return classMarkLabels;
    }

    /**
     * @return the bin width
     */
    public double getBinWidth()
    {
        return 1;
    }

    public int maxBinValue()
    {
        return maxBin;
    }

    public void setNumberBins(int bins)
    {
    }

    public void setBinWidth(double width)
    {
    }

    public void setMin(double min, int varNumber)
    {
    }

    public void setMax(double max, int varNumber)
    {
    }

    /**
     * @return the data array (not used for histogram)
     */
    public double[] getData()
    {
        return dummy;
    }

    /**
     * @return the data count
     */
    public int getDataCount()
    {
        if (showPercents && plotType == STACKED)
        {
            // In stacked percent mode every bar is 100 tall, so 100 is reported instead of any row total.
            return 100;
        }
        // Starts at 1, so all-zero data still reports 1. Totals are truncated: totals {2.5, 7.9}
        // give 7.
        int max = 1;
        for (int i=0; i<totalFreq.length; i++)
        {
            if (totalFreq[i] > max)
            {
                max = (int) totalFreq[i];
            }
        }
        return max;
    }

    public DoubleArrayList getDAL()
    {
        return null;
    }

    private static final Color[] colors =
    { new Color(68, 110, 148), new Color(73, 156, 121), new Color(137, 52, 132), new Color(229, 139, 56), new Color(100, 100, 100), new Color(153, 51, 51), new Color(0xfe, 0xe2, 0x81)};

    /**
     * In clustered mode col is a bin index, and the first modulo turns it into the category index,
     * so the same category shares a color across groups. Example: with 2 categories, bin 4 gives 4
     * % 3 = 1. The stacked painter and the legend pass a category index directly. The colors
     * repeat after seven categories.
     */
    public Color getBinColor(int col)
    {
        int k = (col % (cats.length + 1)) % colors.length;
        return colors[k];
    }

    public void paint(Graphics g)
    {
        // The legend margin is measured only while rightOffset is 0: the widest category name plus
        // two font heights for the swatch and padding. setState resets it to 0 when labels swap,
        // so it is measured again.
        if (legend && rightOffset == 0)
        {
            fm = g.getFontMetrics();
            int maxW = 0;
            for (int i=0; i<cats.length; i++)
            {
                int w = fm.stringWidth(cats[i]);
                if (maxW < w)
                {
                    maxW = w;
                }
            }
            rightOffset = maxW + fm.getHeight() * 2;
        }
        else if (!legend)
        {
            rightOffset = 0;
        }
        super.paint(g);
        if (legend)
        {
            paintLegend(g);
        }
    }

    public void paintBins(Graphics g)
    {
        if (plotType == UNSTACKED)
        {
            paintUnstackedBins(g);
        }
        else
        {
            paintStackedBins(g);
        }
    }

    /**
     * Bars come from the superclass. This method adds each row's name centered under its group, a
     * bracket spanning that group's bars, and the hover label.
     */
    private void paintUnstackedBins(Graphics g)
    {
        super.paintAllBins(g);
        g.setColor(Color.black);
        for (int i=0; i<indeps.length; i++)
        {
            int sw = fm.stringWidth(indeps[i]);
            // Group width including its trailing gap bin. The label and bracket exclude the gap by
            // subtracting one binWidth.
            int bw = (freqs[0].length + 1) * binWidth;
            int locX = leftOffset + i * bw + (bw - binWidth - sw) / 2;
            // Places the row name two font heights plus 12 pixels below the axis, under the
            // category labels the horizontal scale draws.
            int locY = panelHeight - bottomOffset + fm.getHeight() * 2 + 12;
            g.drawString(indeps[i], locX, locY);
            locY -= fm.getHeight() + 2;
            locX = leftOffset + i * bw;
            bw -= binWidth;
            g.drawLine(locX, locY, locX + bw, locY);
            g.drawLine(locX, locY - 2, locX, locY + 2);
            g.drawLine(locX + bw, locY - 2, locX + bw, locY + 2);
        }
        if (mouseX >= leftOffset && mouseX < panelWidth - rightOffset && mouseY > topOffset && mouseY <= panelHeight - bottomOffset)
        {

            // Maps the pointer to a bin. Example: binWidth 20 and mouseX leftOffset+65 give bin 3,
            // which with 2 categories is row 1, category 0.
            int col = (int) Math.floor((mouseX - leftOffset) / binWidth);
            int nIndep = col / (cats.length + 1);
            int nCat = col % (cats.length + 1);
            // Excludes gap bins (nCat equal to cats.length) and points above the bar top, which
            // lies binCount*binStep pixels above the axis.
            if (nIndep >= 0 && nIndep < indeps.length && nCat >= 0 && nCat < cats.length && col < binCount.length && mouseY > panelHeight - bottomOffset - binCount[col] * binStep)
            {
                int sw = fm.stringWidth(cats[nCat]);
                int hght = fm.getHeight();
                g.setColor(gridColor);
                g.fillRect(mouseX, mouseY - hght + 1, sw + 5, hght + 4);
                g.setColor(Color.black);
                g.drawString(cats[nCat], mouseX + 2, mouseY);
                return;
            }
        }
    }

    private void paintStackedBins(Graphics g)
    {
        boolean paintMouseLabel = false;
        int mlx = 0;
        int mly = 0;
        int mlj = 0;
        // 2*i < numberBins runs once per row, since bar i sits at bin 2*i.
        for (int i=0; 2*i<numberBins; i++)
        {
            // accum holds the stack top still to be drawn; each segment hangs down from it, so
            // category 0 ends up on top.
            double accum = (showPercents) ? 100 : totalFreq[i];
            for (int j=0; j<freqs[i].length; j++)
            {
                // Each segment is at least one pixel before scaling. Example: row {3,1} with
                // binStep 10 gives heights 30 and 10. In percent mode both are scaled by 100/4.
                int hght = (int) (Math.max(freqs[i][j] * binStep, 1) * ((showPercents) ? 100. / totalFreq[i] : 1));
                g.setColor(getBinColor(j));
                int locX = leftOffset + 2 * i * binWidth;
                // Example: row {3,1} with binStep 10 puts segment 0 at 40 pixels above the axis,
                // then accum drops to 1 and segment 1 starts at 10 pixels.
                int locY = panelHeight - bottomOffset - (int) (accum * binStep);
                g.fillRect(locX, locY, binWidth-1, hght);
                g.setColor(Color.black);
                g.drawRect(locX, locY, binWidth-1, hght);
                // If segments overlap under the pointer, the last one drawn wins the hover label.
                if (mouseX >= locX && mouseX < locX + binWidth && mouseY >= locY && mouseY <= locY + hght)
                {
                    mlx = locX;
                    mly = locY;
                    mlj = j;
                    paintMouseLabel = true;
                }

                // The value is printed only when the segment is taller than one text line,
                // truncated to an int.
                if (labelBars && fm.getHeight() < hght)
                {
                    g.setColor(Color.white);
                    String s = Integer.toString((int) (freqs[i][j] * ((showPercents) ? 100. / totalFreq[i] : 1)));
                    g.drawString(s, locX + (binWidth - fm.stringWidth(s)) / 2, locY + (hght + fm.getHeight()) / 2);
                }
                accum -= freqs[i][j] * ((showPercents) ? 100. / totalFreq[i] : 1);
            }
        }
        // The hover label is drawn after every bar, so no later segment paints over it.
        if (paintMouseLabel)
        {
            int sw = fm.stringWidth(cats[mlj]);
            int hght = fm.getHeight();
            g.setColor(gridColor);
            g.fillRect(mouseX, mouseY - hght + 1, sw + 5, hght + 4);
            g.setColor(Color.black);
            g.drawString(cats[mlj], mouseX + 2, mouseY);
        }

    }

    public void paintTitle(Graphics g)
    {
        super.paintTitle(g);
    }

    private void paintLegend(Graphics g)
    {
        int sq = fm.getHeight();
        // The legend starts half a bin inside the reserved right margin.
        int locX = panelWidth - rightOffset - binWidth / 2;
        // Rows are spaced two swatch heights apart, so starting n swatch heights above the plot
        // middle centers the list vertically.
        int locY = (panelHeight - bottomOffset) / 2 - cats.length * sq;
        for (int i=0; i<cats.length; i++)
        {
            g.setColor(getBinColor(i));
            g.fillRect(locX, locY, sq, sq);
            g.setColor(Color.black);
            g.drawRect(locX, locY, sq, sq);
            g.drawString(cats[i], locX + 3 * sq / 2, locY + sq);
            locY += 2 * sq;
        }
    }

    public void paintHorizontalScale(Graphics g)
    {
        if (plotType == UNSTACKED)
        {
            super.paintHorizontalScale(g);
            return;
        }

        Font font = g.getFont();
        g.setFont(f);
        FontMetrics fm = g.getFontMetrics();

        g.setColor(scaleColor);
        if (!grid)
        {
            g.drawLine(leftOffset, panelHeight - bottomOffset, panelWidth - rightOffset, panelHeight - bottomOffset);
        }

        for (int k=0; k<indeps.length; k++)
        {
            // Stacked bars sit at even bins, so bar k starts 2*k bin widths from the left edge.
            int locX = leftOffset + binWidth * 2 * k;
            int locY = panelHeight - (bottomOffset - 5);
            int mark;
            int sw = fm.stringWidth(indeps[k]);
            if (k + 1 < indeps.length)
            {
                // A tick sits in the middle of the gap bin after each bar except the last.
                mark = locX + binWidth * 3 / 2;
                g.drawLine(mark, locY - 2, mark, locY + 2);
            }
            g.drawString(indeps[k], locX + (binWidth - sw) / 2, locY + fm.getHeight());
        }
    }

    public void paintVerticalScale(Graphics g)
    {
        int locX = leftOffset - ((grid) ? 3 : 5);
        int locY;
        Font font = g.getFont();
        g.setFont(f);
        fm = g.getFontMetrics();

        g.setColor(scaleColor);
        // In stacked mode the vertical axis line is drawn even when the grid is on.
        if (!grid || plotType == STACKED)
        {
            g.drawLine(locX, topOffset, locX, panelHeight - bottomOffset);
        }

        // The tick step in bar units comes from the vertical scale, truncated to an int.
        int step = (int) vertScale.getScaleValue(1);
        // Ticks continue while their pixel offset stays within the plot height.
        for (int j=0; j * binStep < panelHeight - bottomOffset; j+=step)
        {
            String s = Integer.toString(j);
            locY = panelHeight - bottomOffset - (int) (binStep * j);

            if (grid)
            {
                g.setColor(gridColor);
                // Grid lines span all bins, gaps included.
                g.drawLine(leftOffset, locY, leftOffset + binWidth * numberBins, locY);
                g.setColor(scaleColor);
            }

            g.drawLine(locX - 4, locY, locX + 4, locY);

            g.drawString(s, locX - 5 - fm.stringWidth(s), locY + fm.getHeight() / 2);
        }
        // Restores the caller's font and refreshes the shared metrics, which the bar painters use
        // for text widths.
        g.setFont(font);
        fm = g.getFontMetrics();
    }

    public void mouseMoved(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();

        // ignore tiny movements to avoid needless repaints
        if (Math.abs(mouseX - x) < 3 && Math.abs(mouseY - y) < 3)
        {
            return;
        }
        mouseX = x;
        mouseY = y;
        // The repaint redraws the bars, and the bar painters place the hover label from the stored
        // position.
        repaint();
    }

    public void mouseDragged(MouseEvent e)
    {
        // A drag updates the hover label the same way a plain move does.
        mouseMoved(e);
    }

    public void setState(int action, boolean state)
    {
        switch (action)
        {
        case 40: // toggle percentages
            showPercents = !showPercents;
            // Stacked mode keeps each bar at height 100 in percent mode, and recompute rebuilds
            // the counts and the vertical scale.
            recompute();
            break;
        case 43: // swap categories and independents
            // A mismatch only prints a warning; the swap still goes ahead.
            if (cats.length != freqs[0].length || indeps.length != freqs.length)
            {
                System.out.println("Warning category labels, independent labels and frequence rows & cols do not match.");
            }
            String[] tmp = indeps;
            indeps = cats;
            cats = tmp;
            // Transposes freqs so categories become rows and rows become categories, matching the
            // swapped labels.
            double[][] nfreqs = new double[freqs[0].length][freqs.length];
            for (int i=0; i<freqs.length; i++)
            {
                for (int j=0; j<freqs[0].length; j++)
                {
                    nfreqs[j][i] = freqs[i][j];
                }
            }
            freqs = nfreqs;
            // Forces paint to measure the legend width again for the new category names.
            rightOffset = 0;
            recompute();
            super.update(this);
            break;
        case 55: // toggle legend
            legend = !legend;
            // No recompute is needed, because paint sets rightOffset from the legend flag on the
            // next draw.
            break;
        case 69: // grid on/off
            grid = state;
            break;
        case 601: // clustered (unstacked) bars
            plotType = UNSTACKED;
            // Clustered mode needs a taller bottom margin for the row names and brackets below the
            // category labels.
            bottomOffset = 50;
            recompute();
            super.update(this);
            break;
        case 602: // stacked bars
            plotType = STACKED;
            bottomOffset = 40;
            recompute();
            super.update(this);
            break;
        default:
            super.setState(action, state);
            break;
        }
    }
}
