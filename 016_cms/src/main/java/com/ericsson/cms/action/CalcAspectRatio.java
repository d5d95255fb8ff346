package com.ericsson.cms.action;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Writes the width:height ratio into the process variable whose name is held in AspectRatio.
 */
public class CalcAspectRatio implements ActionHandler {
	private static final long serialVersionUID = 3L;
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CalcAspectRatio.class));
	private String AspectRatio;
	
	public void execute(ExecutionContext context) throws Exception {
		// Width and height must be stored as strings. A missing or empty value skips the node and
		// leaves the ratio unset.
		String widthStr = (String) context.getVariable("width");
		String heightStr = (String) context.getVariable("height");
		
		if((widthStr == null) || widthStr.isEmpty() || (heightStr == null) || heightStr.isEmpty()){
			logger.info("The width/height is null or empty");
			return;
		}
		logger.debug("width = " + widthStr + "; " + "height = " + heightStr);
		
		// Non-numeric text throws NumberFormatException here.
		StringBuffer fractionBuf = getImageAspectRatio(Double.valueOf(widthStr).doubleValue(), Double.valueOf(heightStr).doubleValue());
		if (fractionBuf == null) {
			logger.info("The aspect ratio could not be computed");
			return;
		}
		String aspectRatio = fractionBuf.toString();
		logger.debug("AspectRatio = " + aspectRatio);
		context.setVariable(AspectRatio, aspectRatio);
	}
	
	/**
	 * Turns a decimal into a reduced fraction by expanding it as a continued fraction. For
	 * example, 1.7778 (1920/1080) expands as 1, 1, 3, 1, 1, 1 and first gives 16/9.
	 */
	private StringBuffer convertToFraction(double decimal){
		int LIMIT = 12;
		int[] denominators = new int[LIMIT+1];
		
		// Stop once a continued-fraction coefficient exceeds this value
		int MAX_GOODNESS = 100;
		double originalDecimal = decimal;
		StringBuffer fraction = null;
		
		//-------------------- Compute the coefficients in the generalized 
		// continued fraction.
		logger.debug("All computed denominators:");
		for (int i = 0; i < (LIMIT+1); i++) {
			denominators[i] = (int) decimal;
			System.out.print(denominators[i] + "  ");
			// When decimal is an exact integer, this divides by zero and yields Infinity, whose
			// int cast is Integer.MAX_VALUE. That coefficient then stops the loop via
			// MAX_GOODNESS.
			decimal = 1 / (decimal - denominators[i]);
		}
		
		// Compute successively longer convergents of the continued fraction
		// until one is within one percent of the original value, a
		// coefficient exceeds MAX_GOODNESS, or LIMIT is reached.
		
		int last = 0;
		while (last < LIMIT) {
			logger.debug("Using these " + (last + 1) + " denominators: ");
			for (int i = 0; i <= last; i++){
				logger.debug(denominators[i] + "  ");
			}
			int numerator = 1;
			int denominator = 1;
			int temp = 0;
			
			// Folds the coefficients from the innermost outward to build the convergent
			// numerator/denominator.
			for (int i = last; i >= 0; i--) {
				denominator = numerator;
				numerator = (numerator * denominators[i]) + temp;
				temp = denominator;
			}
			
			last++;
			double convergent = (double) numerator / (double) denominator;
			// The coefficient after the ones just used; a large value means the current convergent
			// is already close.
			int goodness = denominators[last];
			double error = 100.0 * Math.abs(convergent - originalDecimal) / originalDecimal;
			
			//---- accept the convergent when the relative error is below one percent
			if((int)error == 0){
				fraction = new StringBuffer().append(numerator).append(":").append(denominator);
				logger.debug(String.format("fraction = %s, value = %s, goodness = %s, error = %s", fraction, convergent, goodness, (int)error));
				return fraction;
			}
								
			if (Math.abs(goodness) > MAX_GOODNESS) {
				break;
			}
		}
		return null;		
	}
	
	/**
	 * Get the aspect ratio of the image 
	 * @param fw [the width of the image]
	 * @param fh [the height of the image]
	 * @return [the aspect ratio of the image as "numerator:denominator"; return null if fh is zero or no fraction is found]
	 */
	public StringBuffer getImageAspectRatio(double fw, double fh){
		logger.debug(String.format("getImageAspectRatio:width = %s, height = %s", fw, fh));
		if(fh == 0){
			return null;
		}

		return convertToFraction(fw / fh);
	}
}
