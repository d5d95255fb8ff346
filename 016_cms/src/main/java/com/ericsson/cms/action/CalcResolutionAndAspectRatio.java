package com.ericsson.cms.action;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Like CalcAspectRatio, but it first stores "widthxheight" under the variable named by Resolution.
 */
public class CalcResolutionAndAspectRatio implements ActionHandler {
	private static final long serialVersionUID = 3L;
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CalcResolutionAndAspectRatio.class));
	
	private String Resolution;
	private String AspectRatio;
	
	@Override
	public void execute(ExecutionContext context) throws Exception {
		String widthStr = (String) context.getVariable("width");
		String heightStr = (String) context.getVariable("height");
		
		if((widthStr == null) || widthStr.isEmpty() || (heightStr == null) || heightStr.isEmpty()){
			logger.info("The width/height is null or empty");
			return;
		}
		logger.debug("width = " + widthStr + "; " + "height = " + heightStr);
		
		// The resolution keeps the raw input strings, so "1920.0" stays as typed.
		String resolution = widthStr.toString() + "x" + heightStr.toString();
		logger.debug("Resolution = " + resolution);
		context.setVariable(Resolution, resolution);
		
		// Resolution is written before parsing, so it is set even if the ratio step throws.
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
	 * Continued-fraction conversion; for example, 1.3333 gives 4/3 on the second convergent.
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
			// An exact integer ratio makes the remainder zero, which yields Infinity and a
			// coefficient of Integer.MAX_VALUE; the loop below then stops at it.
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
			
			for (int i = last; i >= 0; i--) {
				denominator = numerator;
				numerator = (numerator * denominators[i]) + temp;
				temp = denominator;
			}
			
			last++;
			double convergent = (double) numerator / (double) denominator;
			// The next coefficient, checked against MAX_GOODNESS after each convergent.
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
