package jvx.math;

import jv.project.PgGeometryIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdVector;

/**
 * The job of this PvPickListenerIf is to convert each JavaView PvPickListenerIf callback
 * into a Mathematica method call.  Unimplemented methods will be ignored.
 * 
 * @see		PjMathematica
 * @see		MathListener
 */
public class MathPickListener extends MathListener implements PvPickListenerIf
{
	// ------- PvPickListenerIf Methods ---------
	public void markVertices(PvPickEvent ev)
	{
		perform(getHandler("markVertices"), ev);
	}

	public void dragInitial(PvPickEvent ev)
	{
		perform(getHandler("dragInitial"), ev);
	}

	public void selectGeometry(PgGeometryIf g)
	{
		perform(getHandler("selectGeometry"), g);
	}

	/**
	 * Only the vertex position is passed to the handler; the geometry and vertex index are not
	 * forwarded.
	 */
	public void dragVertex(PgGeometryIf g, int idx, PdVector p)
	{
		perform(getHandler("dragVertex"), p);
	}

	public void dragDisplay(PvPickEvent ev)
	{
		perform(getHandler("dragDisplay"), ev);
	}

	public void unmarkVertices(PvPickEvent ev)
	{
		perform(getHandler("unmarkVertices"), ev);
	}

	public void pickDisplay(PvPickEvent ev)
	{
		perform(getHandler("pickDisplay"), ev);
	}

	public void pickInitial(PvPickEvent ev)
	{
		perform(getHandler("pickInitial"), ev);
	}

	/**
	 * As with dragVertex, only the picked position p reaches Mathematica, not g or idx.
	 */
	public void pickVertex(PgGeometryIf g, int idx, PdVector p)
	{
		perform(getHandler( "pickVertex"), p);
	}
}
