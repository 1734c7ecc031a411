package jv.viewer;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;
import jv.vecmath.PuReflect;

/**
 * Handles mouse interactions for scaling, translating and rotating
 * the model and the ambient space.
 */
final class PvModelCamera extends PsObject{
	
	// model and ambient matrices and inverses and current change matrices and inverses
	protected PdMatrix		m_ambient=new PdMatrix();
	protected PdMatrix		m_ambientInv=new PdMatrix();	
	protected PdMatrix		m_incrAmbient=new PdMatrix();
	protected PdMatrix		m_incrAmbientInv=new PdMatrix();
	protected PdMatrix		m_model=new PdMatrix(4);
	protected PdMatrix		m_modelInv=new PdMatrix(4);	
	protected PdMatrix		m_incrModel=new PdMatrix(4);
	protected PdMatrix		m_incrModelInv=new PdMatrix(4);
	protected PdMatrix		m_rotMat=new PdMatrix(4);
	protected PdMatrix		m_viewCamera=new PdMatrix(4);
	protected PdMatrix		m_viewInvCamera=new PdMatrix(4);
	protected int			m_mode;
	protected int			m_projMode;				
	protected int			m_transformationMode;	
	protected double		m_heightOff, m_widthOff;	// height, width of the interactor window
	protected int			m_heightPick, m_widthPick;	// height, width in pixels of the pick window
	protected double		m_scaleTotal=1.,	// scale factor compared to start.
							m_scaleValue,		// scale value of the previous drag location
							m_xTransValue,		// translation values in unzoomed state
							m_yTransValue,	
							m_zTransValue;
	
	// Incremental rotation.													
	protected PdVector		m_vecAlt=new PdVector(3);		// arcball point at previous x, y and z
	protected PdVector		m_vec=new PdVector(3);			// arcball point at current x, y and z
	protected PdVector		m_rotAxis=new PdVector(3);		// vec cross vecAlt
	protected double 		m_prevNormLoc[]=new double[2];	// x and y in mouse pick window of the start point dragged from
	protected double 		m_currNormLoc[]=new double[2];	// x and y in mouse pick window of the current point dragged to
	protected PvDisplay		m_display;
	
	// variables for rotation with geometry translation
	protected boolean		m_bGeometryTrans = true;		// is this feature active

	protected int			m_xGeomCenter, m_yGeomCenter;	// where mouse press, center of selected geometry
	protected PdVector		m_geomCenter =new PdVector(3);	// center of selected geometry
	protected PdVector		m_geomCenterMod  =new PdVector(3);	// center of selected geometry, transformed to model world
	protected PdVector		m_geomCenterTmp  =new PdVector(3);	// center of selected geometry, transformed to model world
	
	/**
	 * Applies the current incremental transformation to the model
	 * or ambient matrices and their inverses.
	 */
	protected void mouseAnimate() {
		// Mode 1 edits the model matrices, mode 2 the ambient ones. Any other value only logs a
		// warning and leaves every matrix as it was.
		if (getTransformationMode() == 1) {
			if (!m_display.isEnabledLocalTransform()) {
				// do all operations around camera view
				m_model.leftMult(m_viewCamera);
				m_modelInv.rightMult(m_viewInvCamera);
				if (m_bGeometryTrans == true && m_mode == 0) {
					// rotation with geometry center translation
					m_model.leftMult(m_incrModel, 3);
					m_modelInv.rightMult(m_incrModelInv, 3);
				}
				else {
					m_model.leftMult(m_incrModel);
					m_modelInv.rightMult(m_incrModelInv);
				}
				
				// undo 'view camera'
				m_model.leftMult(m_viewInvCamera);
				m_modelInv.rightMult(m_viewCamera);
			}
			else {
				// make transformation locally
				m_model.rightMult(m_incrModel);
				m_modelInv.leftMult(m_incrModelInv);
			}	
		}
		else if (getTransformationMode() == 2) {
			m_ambient.rightMult(m_incrAmbient);
			m_ambientInv.leftMult(m_incrAmbientInv);
		}
		else {
			PsDebug.warning("neither in model nor ambient transformation mode.");
		}
	}
	/**
	 * This method is invoked when the user presses the mouse button.
	 * @param px current x pixel position
	 * @param py current y pixel position
	 */
	protected void mousePressed(int px, int py) {
		// Store start location for further drag/motion calculations.
		if (!m_bGeometryTrans) PvDisplay.normalizedCoords(m_prevNormLoc, px, py, m_widthPick, m_heightPick);
		else PvDisplay.normalizedCoords(m_prevNormLoc, px-m_xGeomCenter+(int) (m_widthPick/2+0.5), 
																	py-m_yGeomCenter+(int) (m_heightPick/2+0.5), m_widthPick, m_heightPick);
																	
		// Initialize values which are used later to determine the diff to the last value.
		m_scaleValue = Math.exp(m_prevNormLoc[0]+m_prevNormLoc[1]);
		m_xTransValue = m_prevNormLoc[0]*PvCamera.SIZE/2.;
		m_yTransValue = m_prevNormLoc[1]*PvCamera.SIZE/2.;
		// z translation follows the sum of x and y. A drag along the diagonal moves fastest in z,
		// and an anti-diagonal drag does not move in z at all.
		m_zTransValue = m_xTransValue+m_yTransValue;
	    
	    // Initialize arcball.
		m_vecAlt.invStereoProj(m_prevNormLoc[0], m_prevNormLoc[1]);
		
		switch (m_transformationMode) {
		case 0:
			break;
		case 1:
			// Scaling, z and x/y translation, and any projective mode need no transformed centre,
			// so they leave the switch here.
			if((m_mode == 1 || m_mode == 4 || m_mode == 3) || m_projMode != 0) break;
			if (m_mode == 0 && m_projMode == 0) {
				// compute transformed geometry center
				m_geomCenterTmp.leftMultAffin(m_model, m_geomCenter, true);
				m_geomCenterMod.leftMultAffin(m_viewCamera, m_geomCenterTmp, true);
			}
			else if (m_mode != 17 || m_projMode != 0) break;
	    default:
	    	break;
	    }  
	}
	/**
	 * This method is invoked when the user drags the mouse with the button pressed.
	 * @param px x position of current mouse drag location
	 * @param py y position of current mouse drag location
	 * @param bShift is shift being held down
	 * @param nDrawMode selects the plane of constrained rotations, 1 or 2.
	 */
	protected void mouseDragged(int px, int py, boolean bShift, int nDrawMode) {
		// Determine current normalized device coordinates.		
		if (!m_bGeometryTrans) PvDisplay.normalizedCoords(m_currNormLoc, px, py, m_widthPick, m_heightPick);
		else PvDisplay.normalizedCoords(m_currNormLoc, px-m_xGeomCenter+(int) (m_widthPick/2+0.5), 
																	py-m_yGeomCenter+(int) (m_heightPick/2+0.5), m_widthPick, m_heightPick);
		// Return if the location did not change.
		if (m_currNormLoc[0] == m_prevNormLoc[0] && m_currNormLoc[1] == m_prevNormLoc[1]) return;
		int m;

		double xTrans,yTrans,zTrans;

		// Normalized coordinates are scaled to half the camera size, so the full window width
		// spans SIZE.
		xTrans = m_currNormLoc[0]* PvCamera.SIZE/2.;
		yTrans = m_currNormLoc[1] * PvCamera.SIZE/2.;
		// Split the translation into translation along the x, y, z axis.
		zTrans = xTrans+yTrans;
		// Determine the difference of the current drag to the last one.
		double xTransDiff = xTrans-m_xTransValue;
		double yTransDiff = yTrans-m_yTransValue;
		double zTransDiff = zTrans-m_zTransValue;
		// These are stored for every transformation mode, including 0, which returns right after.
		m_xTransValue = xTrans;
		m_yTransValue = yTrans;
		m_zTransValue = zTrans;
		
		// Compute the new transformation and the inverse.
		switch (m_transformationMode) {
		case 0:
			return;
		case 1:
			double scale;
			// Each drag starts from identity increments, so only this drag's change gets composed.
			m_incrModel.setIdentity(); 
			m_incrModelInv.setIdentity();
			if (m_mode == 1) { // is m_mode scaling
				// do scaling
				scale = Math.exp(m_currNormLoc[0]+m_currNormLoc[1]);
				// since scale is real scale compared to start we need to get the difference between two drags.
				double scaleDiff = scale/m_scaleValue;
				double scaleDiffInv = 1/scaleDiff; 	
				// get the running total scale
				m_scaleTotal *= scaleDiff;
				m_scaleValue = scale;
				
				// make up an incremental scale transformation
				for (m = 0; m < 3; m++) {
					m_incrModel.m_data[m][m] = scaleDiff;
					m_incrModelInv.m_data[m][m] = scaleDiffInv;
				}
				// center scale on geometry center
				for (int i=0; i<3;i++){
					// The term (1-s)*c keeps the geometry centre c fixed: s*c+(1-s)*c=c. Example:
					// s=2, c=1 gives 2*1-1=1.
					m_incrModel.m_data[i][3] += (1-scaleDiff)*m_geomCenter.m_data[i];
					m_incrModelInv.m_data[i][3] += (1-scaleDiffInv)*m_geomCenter.m_data[i];					
				}
				// make transformation locally
				m_model.rightMult(m_incrModel);
				m_modelInv.leftMult(m_incrModelInv);
				return;
			} else if (m_mode == 4) {
				// do z translation
				m_incrModel.m_data[2][3] += zTransDiff;
				m_incrModelInv.m_data[2][3] += -zTransDiff;
			}
			else if ((m_mode == 3)|| (m_projMode != 0)) {
				// do x, y translation
				m_incrModel.m_data[0][3] += xTransDiff;
				m_incrModel.m_data[1][3] += yTransDiff;
				m_incrModelInv.m_data[0][3] += -xTransDiff;
				m_incrModelInv.m_data[1][3] += -yTransDiff;				
			}
			else if ((m_mode ==0 && m_projMode == 0)) {			
				// rotation with arcball
				// determine current position
				m_vec.invStereoProj(m_currNormLoc[0], m_currNormLoc[1]);
				
				// Shift constrains the rotation. Zeroing one coordinate and renormalizing projects
				// both arcball points onto a plane, and that leaves a turntable rotation.
				if (bShift) { // somehow shift is equal to constrained
					// turntable rotation about the z axis, or altered vector if reflecting from projective plane
					int zAxis=0;
					// nDrawMode 2 zeroes coordinate 1 instead of 0.
					if (nDrawMode == 2) zAxis=1;
					if (m_vecAlt.getEntry(zAxis) != 0) {
						m_vecAlt.setEntry(zAxis, 0.0);
						m_vecAlt.normalize();
					}
					m_vec.setEntry(zAxis, 0.0);
					m_vec.normalize();
				} 
				
				// compute angle between the two vertices
				double dDot = PdVector.dot(m_vec, m_vecAlt);
				// Rounding can push the dot product of unit vectors just outside [-1,1], where
				// acos returns NaN. Such a drag is dropped, and m_vecAlt keeps its old value.
				if (dDot < -1.0 || dDot > 1.0) return;
				// The 1.5 factor makes the model turn one and a half times the arc between the two
				// arcball points.
				double dAngle = 1.5 * Math.acos(dDot);
				if (dAngle < 1.0e-10) return;
				
				// compute the rotation axis
				m_rotAxis.cross(m_vecAlt, m_vec);
				// update previous normalized location.
				m_vecAlt.copy(m_vec);
				if (m_rotAxis.length() < 1.0e-10) return;
				
				m_rotMat.setIdentity();
				if (!PuReflect.makeRotation(m_rotMat, m_rotAxis, dAngle)) return;
				
				// Translate geometry center to the origin, perform rotation and translate back.
				for (int i=0; i<3;i++) m_incrModel.m_data[i][3] += -m_geomCenterMod.getEntry(i);
				m_incrModel.leftMult(m_rotMat);
				for (int i=0; i<3;i++) m_incrModel.m_data[i][3] += m_geomCenterMod.getEntry(i);
					
				// Create inverse matrix. 
				// Inverse of rotational part is transopose.
				m_incrModelInv.transpose(m_incrModel);
				// translation part is obtained from composition of corresponding parts
				for(int j=0; j<3;j++) {
					// Moves the transposed translation entries into the last column and clears the
					// bottom row. This puts the matrix back in the column-translation layout the
					// other increments use.
					m_incrModelInv.m_data[j][3] =  m_incrModelInv.m_data[3][j];
					m_incrModelInv.m_data[3][j] = 0;
				}
			}		
			else if (m_mode == 17 && m_projMode == 0) { // x or z rotation
				// set arcball vector
				m_vec.invStereoProj(m_currNormLoc[0], m_currNormLoc[1]);
				
				int y;
				int axis;
				// nDrawMode 1 zeroes coordinate 0 and rotates about axis 0. Mode 2 zeroes
				// coordinate 1 and rotates about axis 2. Any other value does nothing.
				if (nDrawMode == 1) {
					// select the other (x) plane
					y = 0;
					axis = 0;
				} else if (nDrawMode == 2) {
					// select the other (y) plane
					y = 1;
					axis = 2;
				} else {
					return; // no dimension
				}
				
				m_vec.setEntry(y, 0.0);
				// A current point lying on the zeroed axis cannot be normalized, so the drag is
				// skipped.
				if (!m_vec.normalize()) return;
				// transform m_vecAlt to same dimension as m_vec
				if (m_vecAlt.getEntry(y) != 0) {
					m_vecAlt.setEntry(y, 0.0);
					// If the previous point projects to zero length, the current point becomes the
					// reference and no rotation is applied.
					if (!m_vecAlt.normalize()) {
						// save this new projection of vectors and do nothing
						m_vecAlt.copy(m_vec);
						return;
					}
				}
				
				// compute angle between the two vertices
				double dDot = PdVector.dot(m_vec, m_vecAlt);
				if (dDot < -1.0 || dDot > 1.0) return;
				double dAngle = 1.5 * Math.acos(dDot);
				// When the angle is negligible, the projected vector is still stored. The next
				// step then starts from the projection and not from the raw arcball point.
				if (dAngle < 1.0e-10) {
					m_vecAlt.copy(m_vec);
					return;
				}
				
				// compute the rotation axis
				m_rotAxis.cross(m_vecAlt, m_vec);
				// The cross product only picks the sign. The axis is forced to the unit vector of
				// the chosen coordinate, so the rotation always stays about x or z.
				if (m_rotAxis.getEntry(y) < 0) m_rotAxis.setEntry(axis,-1);
				else m_rotAxis.setEntry(axis,1);
				m_rotAxis.setEntry((axis+1)%3,0);
				m_rotAxis.setEntry((axis+2)%3,0);
				
				m_vecAlt.copy(m_vec);
				
				m_rotMat.setIdentity();
				if (!PuReflect.makeRotation(m_rotMat, m_rotAxis, dAngle)) return;
				
				// Translate geometry center to the origin, perform rotation and translate back.
				for (int i=0; i<3;i++) m_incrModel.m_data[i][3] += -m_geomCenter.getEntry(i);
				m_incrModel.leftMult(m_rotMat);
				for (int i=0; i<3;i++) m_incrModel.m_data[i][3] += m_geomCenter.getEntry(i);
				
				// Create inverse matrix.
				m_incrModelInv.transpose(m_incrModel);
				for(int j=0; j<3;j++) {
					m_incrModelInv.m_data[j][3] =  m_incrModelInv.m_data[3][j];
					m_incrModelInv.m_data[3][j] = 0;
				}
			}
			else return;

			// do all operations around camera view but only if it is not an other than geometry transformation
			if (!m_display.isEnabledLocalTransform() && (m_mode != 17 || m_projMode != 0)) {
				// do all operations around camera view
				m_model.leftMult(m_viewCamera);
				m_modelInv.rightMult(m_viewInvCamera);
				if (m_bGeometryTrans == true &&  m_mode == 0 && m_projMode == 0) {
					// rotation with geometry center translation
					m_model.leftMult(m_incrModel, 4);
					m_modelInv.rightMult(m_incrModelInv, 4);
				}
				else {
					m_model.leftMult(m_incrModel);
					m_modelInv.rightMult(m_incrModelInv);
				}
				
				// undo 'view camera' 
				m_model.leftMult(m_viewInvCamera);
				m_modelInv.rightMult(m_viewCamera);
			}
			else {
				// make transformation locally
				m_model.rightMult(m_incrModel);
				m_modelInv.leftMult(m_incrModelInv);
			}	 
			return;
		case 2:
			// Dividing by SIZE undoes the scaling by SIZE/2, so the ambient increments are half
			// the change in normalized coordinates. Example: a move from 0 to 0.4 gives 0.2.
			double xTransAmb = xTransDiff / PvCamera.SIZE;
			double yTransAmb = yTransDiff / PvCamera.SIZE;
			double zTransAmb = zTransDiff / PvCamera.SIZE;

			// m is the last index, the homogeneous column that holds translations.
			m = m_incrAmbient.getSize()-1;

			m_incrAmbient.setIdentity();
			m_incrAmbientInv.setIdentity();

			int nTemp; 
			
			int ambSpace = m_display.getAmbientSpace();
			
			if (m_mode == 1) { // is m_mode is scaling 
				// do scaling 
				scale = Math.exp(m_currNormLoc[0]+m_currNormLoc[1]);				
				double scaleDiff = scale/m_scaleValue;
				// Only the spatial diagonal is scaled. The homogeneous entry [m][m] stays 1.
				for (int i = 0; i < m; i++) {
					m_incrAmbient.m_data[i][i] = scaleDiff;
					m_incrAmbientInv.m_data[i][i] = 1/scaleDiff;
				}
				m_scaleTotal *= scaleDiff;
				m_scaleValue = scale;			
			}
			else if (m_mode == 4) { // is m mode is z translation 
				// Ambient spaces 6 and 9 use the z-drag to translate coordinates 2 and 3 by the x
				// and y drag amounts.
				if ((ambSpace == 6) || (ambSpace == 9)) {
					m_incrAmbient.m_data[2][m] = xTransAmb;
					m_incrAmbientInv.m_data[2][m] = -xTransAmb;
					m_incrAmbient.m_data[3][m] = yTransAmb;
					m_incrAmbientInv.m_data[3][m] = -yTransAmb;
				}
				else if (ambSpace ==1 ||ambSpace == 2 
						|| ambSpace ==4 || ambSpace == 5){
					// make spherical rotation
					translateSpherical(m_incrAmbient, 0, 1, -Math.PI*zTransAmb);
					m_incrAmbientInv.transpose(m_incrAmbient);
				}
				else if (ambSpace ==3 ){
					// do translation for 3D
					m_incrAmbient.m_data[2][m] = zTransAmb;
					m_incrAmbientInv.m_data[2][m] = -zTransAmb;					
				}
				else if (ambSpace ==7 ){
					// do translation for 3D
					nTemp = m-1;
					translateSpherical(m_incrAmbient, 2, nTemp, -Math.PI*zTransAmb);
					m_incrAmbientInv.transpose(m_incrAmbient);					
				}
				
				else if (ambSpace ==10 ){
					// do translation for 4D
					double xTransRot = -Math.PI * xTransAmb;
					double yTransRot = -Math.PI * yTransAmb;
					// storage for additional rotation 
					PdMatrix extraRot=new PdMatrix(m+1);
					// create the first hyper rotation
					translateSpherical(extraRot, 2, m-1, xTransRot);  
					// create the second hyper rotation
					translateSpherical(m_incrAmbient,3, m-1, yTransRot);
					// compose to a single rotation
					m_incrAmbient.rightMult(extraRot); // extraRot is lost 
					m_incrAmbientInv.transpose(m_incrAmbient);
				}
				else if (ambSpace ==8 ){
					// make hyperbolic rotation
					translateHyperbolic(m_incrAmbient, 2, m-1, zTransAmb);
					m_incrAmbientInv.transpose(m_incrAmbient);					
				}
				else if (ambSpace ==11 ){
					// do translation for 4D
					PdMatrix extraRot=new PdMatrix(m+1);
					translateHyperbolic(extraRot, 2, m-1, zTransAmb);
					translateHyperbolic(m_incrAmbient, 3, m-1, zTransAmb);
					m_incrAmbient.rightMult(extraRot); // extraRot is lost
					m_incrAmbientInv.transpose(m_incrAmbient);
					
				}
			}
			else if (m_mode ==3 || (m_projMode != 0)) {
				// Space 0 translates only in x. Spaces 6 and 9 also translate in y.
				if ((ambSpace == 0) || (ambSpace == 6) || (ambSpace == 9)) {
					m_incrAmbient.m_data[0][m] = xTransAmb;
					m_incrAmbientInv.m_data[0][m] = -xTransAmb;
					if ((ambSpace == 6) || (ambSpace == 9)) {
						m_incrAmbient.m_data[1][m] = yTransAmb;
						m_incrAmbientInv.m_data[1][m] = -yTransAmb;
					}					
				}
				else if (ambSpace ==1 || ambSpace==3 ){
					// do translation for 2D in 3D projection
					m_incrAmbient.m_data[0][m] = xTransAmb;
					m_incrAmbient.m_data[1][m] = yTransAmb;
					m_incrAmbientInv.m_data[0][m] = -xTransAmb;
					m_incrAmbientInv.m_data[1][m] = -yTransAmb;
				}				
				else if (ambSpace ==2){
					// do translation for 3D
					double dTransRot = (-Math.PI * xTransAmb);
					// store the additional rotation 
					translateSpherical(m_incrAmbient, 0, m-1, dTransRot); //add rotation 
					m_incrAmbientInv.transpose(m_incrAmbient);
				}				
				else if ( ambSpace == 4){
					// do translation for 4D
					// convert user translation to spherical angle
					double xTransRot = -Math.PI * xTransAmb;
					double yTransRot = -Math.PI * yTransAmb;
					// storage for additional rotation 
					PdMatrix extraRot=new PdMatrix(m+1);
					// create the first hyper rotation
					translateSpherical(extraRot, 0, m-1, xTransRot);  
					// create the second hyper rotation
					translateSpherical(m_incrAmbient, 1, m-1, yTransRot);
					// compose to a single rotation
					m_incrAmbient.rightMult(extraRot); // extraRot is lost will be garbage collected.
					m_incrAmbientInv.transpose(m_incrAmbient);
				}
				else if (ambSpace ==5){	
					// do hyperbolic translation
					PdMatrix extraRot=new PdMatrix(m+1);
					translateHyperbolic(extraRot, 0, m-1, xTransAmb);
					translateHyperbolic(m_incrAmbient, 1, m-1, yTransAmb);
					m_incrAmbient.rightMult(extraRot);
					m_incrAmbientInv.transpose(m_incrAmbient);
				}				
				else if (ambSpace == 7 || ambSpace == 10){
					// do translation for 4D
					double xTransRot = -Math.PI * xTransAmb;
					double yTransRot = -Math.PI * yTransAmb;
					// storage for additional rotation 
					PdMatrix extraRot=new PdMatrix(m+1);
					// create the first hyper rotation
					translateSpherical(extraRot, 0, m-1, xTransRot);  
					// create the second hyper rotation
					translateSpherical(m_incrAmbient, 1, m-1, yTransRot);
					// compose to a single rotation
					m_incrAmbient.rightMult(extraRot); // extraRot is lost 
					m_incrAmbientInv.transpose(m_incrAmbient);
				}
				else if (ambSpace ==8){	
					// do translation for 3D
					PdMatrix extraRot=new PdMatrix(m+1);
					translateHyperbolic(extraRot, 0, m-1, xTransAmb);
					translateHyperbolic(m_incrAmbient, 1, m-1, yTransAmb);
					m_incrAmbient.rightMult(extraRot);
					m_incrAmbientInv.transpose(m_incrAmbient);
				}
				else if (ambSpace ==11) {
					// do translation for 4D
					PdMatrix extraRot=new PdMatrix(m+1);
					translateHyperbolic(extraRot, 0, m-1, xTransAmb);
					translateHyperbolic(m_incrAmbient, 1, m-1, yTransAmb);
					m_incrAmbient.rightMult(extraRot);
					m_incrAmbientInv.transpose(m_incrAmbient);
				}
			}
			else if ((m_mode ==0 && m_projMode == 0)) { 
	
				// Space 0 has no ambient rotation.
				if (ambSpace == 0) return;

				m_vec.invStereoProj(m_currNormLoc[0], m_currNormLoc[1]);

        	    if ( bShift) { // somehow shift is equal to constrained
        	    	// turntable rotation about the z axis, or altered vectors if reflecting from projective plane
        	    	int zAxis=0;
        	    	if (nDrawMode == 2) zAxis=1;
        	    	if (m_vecAlt.getEntry(zAxis) != 0) {
        	    		m_vecAlt.setEntry(zAxis, 0.0);
		    			m_vecAlt.normalize();
		    		}
        	    	m_vec.setEntry(zAxis, 0.0);     	    		
        	    	m_vec.normalize();
        	    }			
				// compute angle between the two vertices
				double dDot = PdVector.dot(m_vec, m_vecAlt);
				if ((dDot < -1.0) || (dDot > 1.0))  return;
				double dAngle = 1.5 * Math.acos(dDot);
				if (dAngle < 1.0e-10) 
					return;
				// in case of ambient spaces 1, 2 or 5 use only the angle
		    	if (ambSpace == 1 ||ambSpace ==5 ||ambSpace == 2) {
		    		// choose the direction of rotation
			    	if ((m_vec.getEntry(0) < m_vecAlt.getEntry(0))) dAngle = -dAngle;
			    	translateSpherical(m_incrAmbient, 0, 1, dAngle);		    			
		    	} else {
		    		// make a 3D rotation
		    		// compute the rotation axis
		    		m_rotAxis.cross(m_vecAlt, m_vec);
		    		if (m_rotAxis.length() < 1.0e-10) 
		    			return;
		    		// For other spaces a full 3D axis-angle rotation is built. A near-zero axis
		    		// means the points are parallel, so nothing is applied.
		    		if (!PuReflect.makeRotation(m_incrAmbient, m_rotAxis,dAngle)) return;
		    	
				}
				// create the inverse of this extra rotation
				m_incrAmbientInv.transpose(m_incrAmbient);
				//update the old vector 
				m_vecAlt.copy(m_vec);
			}
			else if (m_mode ==17 && m_projMode == 0) { // x or z rotation
				
				if (ambSpace == 0) return;
				
				// set arcball vector
				m_vec.invStereoProj(m_currNormLoc[0], m_currNormLoc[1]);

		    	int y = -1;
		    	
				nTemp = 0;
				if (nDrawMode == 1 ) {
					// nDrawMode==1 select the other (x) plane 
					y = 0;
					nTemp = 0;
				} else if (nDrawMode == 2 ) {
					// nDrawMode==2 , select the other (y) plane
					y = 1;
					nTemp = 2;
				} else {
					return; // no dimension
				}
				
				m_vec.setEntry(y, 0.0);		
				//compute norm of m_vec
				if (!m_vec.normalize()) return;
				// m_vecAlt set to old z/x, transform to same dimension as m_vec
				if (m_vecAlt.getEntry(y) != 0) {
    	    		m_vecAlt.setEntry(y, 0.0);
	    			if (!m_vecAlt.normalize()) {
	    				// save this new projection of vectors and do nothing
	    				m_vecAlt.copy(m_vec);
	    				return;
	    			}
	    		}
				
				// compute angle between the two vertices				
				double dDot = PdVector.dot(m_vec, m_vecAlt);
				if ((dDot < -1.0) || (dDot > 1.0)) return;
				double dAngle = 1.5 * Math.acos(dDot);

				if (dAngle < 1.0e-10) {
					//update projected (0 or pi) m_vecAlt 
					m_vecAlt.copy(m_vec);
					return;
				}
				
				// compute the rotation axis
				m_rotAxis.cross(m_vecAlt, m_vec);
				// The sign of the cross component sets the axis direction. The axis is then
				// snapped to coordinate nTemp.
				if (m_rotAxis.getEntry(y) < 0) m_rotAxis.setEntry(nTemp,-1);
				else m_rotAxis.setEntry(nTemp,1);
				m_rotAxis.setEntry((nTemp+1)%3,0);
				m_rotAxis.setEntry((nTemp+2)%3,0);
				
				//update projected (0 or pi) m_vecAlt 
				m_vecAlt.copy(m_vec);
				
				if (!PuReflect.makeRotation(m_incrAmbient, m_rotAxis,dAngle)) return;
		    	
				// create the inverse of this extra rotation
				m_incrAmbientInv.transpose(m_incrAmbient);
			}
			break;
		default:
			break;
		}		

		// update accumulated transformation
		m_ambient.rightMult(m_incrAmbient);
		m_ambientInv.leftMult(m_incrAmbientInv);
	
	}// end mouseDragged

	/**
	 * Set current camera matrix and inverse.
	 */
	public void setCurrentView(PdMatrix viewCamera, PdMatrix viewInv) {
		// Save current camera transformation
		m_viewCamera.copy(viewCamera);
		m_viewInvCamera.copy(viewInv);
	}

	public PvModelCamera(PvDisplay display) {
		// The projection mode starts at 0 before init resets every matrix.
		super();
		m_display = display;
		m_projMode= 0;
		init();
	}

	/**
	 * Gets the mode attribute of the PvModelCamera object
	 *
	 * @return The mode value
	 */
	public int getMode() {
		return m_mode;
	}

	/**
	 * Sets the mode attribute of the PvModelCamera object
	 *
	 * @param nMode The new mode value
	 */
	public void setMode(int nMode) {
		this.m_mode = nMode;
	}

	/**
	 * Gets the ambientInvMatrix attribute of the PvModelCamera object
	 *
	 * @return The ambientInvMatrix value
	 */
	public PdMatrix getAmbientInvMatrix() {
		return m_ambientInv;
	}

	/**
	 * Gets the modelInvMatrix attribute of the PvModelCamera object
	 *
	 * @return The modelInvMatrix value
	 */
	public PdMatrix getModelInvMatrix() {
		return m_modelInv;
	}

	/**
	 * Sets the size of the pick window, ignoring non-positive dimensions.
	 *
	 * @param nWidth width in pixels
	 * @param nHeight height in pixels
	 */
	protected void resizeImagePick(int nWidth, int nHeight) {
		if ((nWidth <= 0) || (nHeight <= 0)) {
			// Warns only if a valid size was set earlier. The first call with a zero size passes
			// silently.
			if (m_heightPick > 0) {
				PsDebug.warning("picking device has a dimension==0");
			}
			return;
		}
		m_widthPick = nWidth;
		m_heightPick = nHeight;
	}

	/**
	 * Defines a hyperbolic 2D rotation.
	 *
	 * @param matrix a (projective) m-transformation matrix.
	 * @param i1 index of one coordinate axis
	 * @param i2 index of other coordinate axis
	 * @param dPhi angle for projective rotation.
	 */
	private static void translateHyperbolic(PdMatrix matrix, int i1, int i2, double dPhi) {
		// cosh²-sinh²=1, so this preserves x²-y² in the chosen coordinate pair. Example: dPhi=0
		// leaves identity.
		matrix.setIdentity();
		matrix.m_data[i1][i1] = PuMath.cosh(dPhi);
		matrix.m_data[i1][i2] = PuMath.sinh(dPhi);
		matrix.m_data[i2][i1] = PuMath.sinh(dPhi);
		matrix.m_data[i2][i2] = PuMath.cosh(dPhi);
	}

	/**
	 * Gets the transformationMode attribute of the PvModelCamera object
	 *
	 * @return The transformationMode value
	 */
	public int getTransformationMode() {
		return m_transformationMode;
	}

	/**
	 * Sets the transformationMode attribute of the PvModelCamera object
	 *
	 * @param nMode The new transformationMode value
	 */
	public void setTransformationMode(int nMode) {
		this.m_transformationMode = nMode;
	}

	/**
	 * Gets the ambientMatrix attribute of the PvModelCamera object
	 *
	 * @return The ambientMatrix value
	 */
	public PdMatrix getAmbientMatrix() {
		return m_ambient;
	}

	/**
	 * Sets the ambientMatrix attribute of the PvModelCamera object
	 *
	 * @param matrix The new ambientMatrix value
	 * @param matrixInv The new inverse ambientMatrix value
	 */
	public void setAmbientMatrix(PdMatrix matrix, PdMatrix matrixInv) {
		// Resets the arcball to (0,0,1), so the next drag does not rotate from an old point.
		m_vecAlt.set(0., 0., 1.);
		if (matrix != null) {
			// The size is taken from the source before copying, so ambient spaces of other
			// dimensions fit. A null matrix leaves the old size and sets identity.
			m_ambient.setSize(matrix.getISize(), matrix.getJSize());
			m_ambient.copy(matrix);
			m_incrAmbient.setSize(matrix.getISize(), matrix.getJSize());
		}
		else m_ambient.setIdentity();
		if (matrixInv != null) {
			m_ambientInv.setSize(matrixInv.getISize(), matrixInv.getJSize());
			m_ambientInv.copy(matrixInv);
			m_incrAmbientInv.setSize(matrixInv.getISize(), matrixInv.getJSize());
		}
		else m_ambientInv.setIdentity();
		m_incrAmbient.setIdentity();
		m_incrAmbientInv.setIdentity();
	}

	/**
	 * Gets the modelMatrix attribute of the PvModelCamera object
	 *
	 * @return The modelMatrix value
	 */
	public PdMatrix getModelMatrix() {
		return m_model;
	}

	/**
	 * Sets the modelMatrix attribute of the PvModelCamera object
	 *
	 * @param matrix The new modelMatrix value
	 */
	public void setModelMatrix(PdMatrix matrix) {
		m_vecAlt.set(0., 0., 1.);
		if (matrix != null) {
			m_model.copy(matrix);
		}
		else m_model.setIdentity();
		// The inverse is recomputed from the new matrix and not passed in by the caller.
		m_modelInv.invert34(m_model);
		m_incrModel.setIdentity();
		m_incrModelInv.setIdentity();
	}

	/**
	 * Sets the size of the target image, ignoring non-positive dimensions.
	 *
	 * @param width width of the target image
	 * @param height height of the target image
	 */
	protected void resizeImage(double width, double height) {
		if ((width <= 0.) || (height <= 0.)) {
			// Warns only if a valid size was set earlier.
			if (m_heightOff > 0) {
				PsDebug.warning("target image has a dimension==0");
			}
			return;
		}
		m_widthOff = width;
		m_heightOff = height;
	}

	/**
	 * Initializes all matrices to the identity.
	 */
	public void init() {
		super.init();
		// Places the arcball reference at (0,0,1) together with the identity matrices.
		m_vecAlt.set(0., 0., 1.);
		m_ambient.setIdentity();
		m_ambientInv.setIdentity();
		m_incrAmbient.setIdentity();
		m_incrAmbientInv.setIdentity();
		m_model.setIdentity();
		m_modelInv.setIdentity();
		m_incrModel.setIdentity();
		m_incrModelInv.setIdentity();
	}

	/**
	 * Returns the current projection mode.
	 *
	 * @return the current projection mode.
	 */
	public int getProjectionMode() {
		return m_projMode;
	}

	/**
	 * Set the current projection mode.
	 *
	 * @param nMode mode of the projection of this camera.
	 */
	public void setProjectionMode( int nMode) {
		this.m_projMode = nMode;
	}
	/**
	 * Defines a spherical 2D rotation.
	 *
	 * @param matrix
	 *          a (projective) m-transformation matrix.
	 * @param i1
	 *          index of one coordinate axis
	 * @param i2
	 *          index of other coordinate axis
	 * @param dPhi
	 *          angle for projective rotation.
	 */
	private static void translateSpherical(PdMatrix matrix, int i1, int i2, double dPhi) {
		// Rotation by dPhi in the i1-i2 plane. Example: dPhi=π/2 maps axis i1 to i2. It is
		// orthogonal, so the callers use the transpose as its inverse.
		matrix.setIdentity();
		matrix.m_data[i1][i1] = Math.cos(dPhi);
		matrix.m_data[i1][i2] = -Math.sin(dPhi);
		matrix.m_data[i2][i1] = Math.sin(dPhi);
		matrix.m_data[i2][i2] = Math.cos(dPhi);
	}

}
