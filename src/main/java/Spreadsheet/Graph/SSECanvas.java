/*
 * Draws a vertical bar gauge on one panel. The bar compares the SSE of the user-drawn line with
 * the regression SSE taken from the owning scatter plot. Each bar is labelled with its value, and
 * a caption sits below the frame.
 */
package Spreadsheet.Graph;

import Utilities.Transparent;

import telraZo.CPMP;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

public class SSECanvas extends JPanel
{

	ScatterPlotPanel scatterPlot;
	Color lineColor, regColor;


	public SSECanvas(ScatterPlotPanel sp)
	{
		scatterPlot = sp;
		setSize(150,500);
		setVisible (true);
		lineColor = CPMP.cpmpGreen;
		regColor = Transparent.On(Color.blue);
	}

	public void paint(Graphics g)
	{
		g.setColor(getBackground());
		g.fillRect(0, 0, getSize().width, getSize().height);
		int w = getSize().width   - 20;
		int h = getSize().height  - 40;
		double sse = scatterPlot.getRegCalc().getSSE();
		double lineSSE = scatterPlot.getLineSSE();
		double maxSSE = 3.0*sse;
		// Vertical scale: (h-50)/50 is integer division, so h=460 gives 8. With zero regression
		// SSE the scale uses the next power of ten at or above the drawn-line SSE, e.g. lineSSE 37
		// gives 8*100=800.
		if (sse == 0.0)
			maxSSE = ((h-50)/50) *
						Math.pow(10,Math.ceil(Math.log(lineSSE)/Math.log(10.0)));
		else
			maxSSE = ((h-50)/50) * sse;
		g.setColor(lineColor);
		// Capped at the frame height, so a large line SSE fills the frame rather than spilling
		// past its top.
		int y = (int)Math.min(h*(lineSSE)/maxSSE,h);
		g.fillRect(10, (h-y)+10, w, y);
		String s = GraphMethods.formatDouble(lineSSE);
		FontMetrics fm = g.getFontMetrics();
		// The line value is drawn just above its bar's top edge. The regression value below is
		// drawn in white inside its bar, one font height down.
		g.drawString(s,10+(w/2)-(fm.stringWidth(s)/2),(h-y)+8);
		y = (int)(h*(sse)/maxSSE);
		if (scatterPlot.drawRegModels)
		{
			g.setColor(regColor);
			g.fillRect(10, (h-y)+10, w, y);
			g.setColor(Color.white);
			s = GraphMethods.formatDouble(sse);
			g.drawString(s,10+(w/2)-(fm.stringWidth(s)/2),(h-y)+10+fm.getHeight());
		}
		g.setColor(Color.black);
		g.drawRect(10,10,w,h);
		s = (scatterPlot.model) ? "Error Thermometer" : "SSE";
		g.drawString(s,(w/2)+10-(fm.stringWidth(s)/2),h+20+fm.getHeight());


	}

}
