package com.quamevan.player.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits overall progress into consecutive steps. Each step covers the range from the previous
 * step's endProgress to its own endProgress. A step's own progress of 0 to 100 is mapped into that
 * range.
 */
public abstract class ProgressManager {

	private List<StepCell> stepCells = new ArrayList<StepCell>();
	private int step = -1;
	private int progress;
	private int currentProgress;
	private Object lastErr;

	/**
	 * Just set current step progress, and invoke callback
	 * 
	 * @param currentStepProgress
	 */
	public void setStepProgress(int currentStepProgress) {
		set_progress(currentStepProgress, null);
	}

	/**
	 * Set current step process, and a message of this progress.
	 * This property can show current step's progress detail information
	 * 
	 * @param currentStepProgress
	 * @param currentProgerssMsg
	 */
	public void set_progress(int currentStepProgress, String currentProgerssMsg) {
		// nextStep must have been called first, since while step is -1 this get throws.
		StepCell stepCell = stepCells.get(step);
		stepCell.setCurrentCellProgress(currentStepProgress,
				currentProgerssMsg);
		callBack(step, stepCell.stepMsg,
				stepCell.getCurrentStepProgress(), currentProgress,
				stepCell.getProgerssMsg());
	}

	/**
	 * Add an new Step
	 * 
	 * @param stepMsg
	 *            this step's msg
	 * @param endProgress
	 *            this step's end progress
	 */
	public void nextStep(String stepMsg, int endProgress) {
		step++;
		if (step > 0) {
			// The new step starts where the previous one ended. With ends 30 then 80, the second
			// step covers 30 to 80.
			progress = stepCells.get(step - 1).endProgress;
		} else {
			progress = 0;
		}
		StepCell stepCell = new StepCell(progress, endProgress, stepMsg);
		stepCells.add(stepCell);
		// A new step is reported to callBack at once with 0.
		setStepProgress(0);
	}

	public void exitStep() {
		// Needs at least two steps. After removal the previous step becomes current and its
		// progress is reset to 0.
		stepCells.remove(step);
		step--;
		setStepProgress(0);
	}
	
	public int getCurrentStep() {
		return step;
	}

	public StepCell getCurrentStepCell() {
		return stepCells.get(getCurrentStep());
	}

	public int getCurrentProgress() {
		return currentProgress;
	}
	/**
	 * you've processing see current steps.
	 * In this time just care about the current step msg.
	 * 
	 * @return msg of in current Step
	 */
	public String getStepMsg() {
		return stepCells.get(step).getStepMsg();
	}
	
	/**
	 * Current step's process information
	 * 
	 * @return msg of current step
	 */
	public String getStepProgressMsg() {
		return stepCells.get(step).getProgerssMsg();
	}

	public void setLastError(Object err) {
		lastErr = err;
	}

	public Object getLastError() {
		return lastErr;
	}

	public abstract void callBack(int step, String stepMsg,
			int currentStepProgress, int cuurentProgrss, String progressMsg);

	public abstract void exitWithError(Object object);

	/**
	 * Step progress information
	 * 
	 */
	public class StepCell {

		/**
		 * this step process ui show message
		 */
		private String stepMsg;
		/**
		 * current step's start progress
		 */
		private int startProgress;
		/**
		 * current step's end progress
		 */
		private int endProgress;
		/**
		 * current step's process information
		 */
		private String progressMsg;
		/**
		 * current step's process
		 */
		private int currentCellProgress;

		StepCell(int startProgress, int endProgress, String stepMsg) {
			this.startProgress = startProgress;
			this.endProgress = endProgress;
			this.stepMsg = stepMsg;
			currentCellProgress = 0;
		}

		public void setCurrentCellProgress(int currentCellProgress,
				String progressMsg) {
			this.currentCellProgress = currentCellProgress;
			// This updates the outer overall progress as well as this step.
			currentProgress = calculateCurrentProgress();
			this.progressMsg = progressMsg;
		}

		/**
		 * get current step's progress
		 * 
		 * @return
		 */
		public int getCurrentStepProgress() {
			return currentCellProgress;
		}

		public String getStepMsg() {
			return stepMsg;
		}

		public String getProgerssMsg() {
			return progressMsg;
		}

		private int calculateCurrentProgress() {
			// The result is truncated to an int. Range 20 to 60 at 50 gives 40.
			return (int) ((endProgress - startProgress) * (currentCellProgress / 100.0))
					+ startProgress;
		}
	}

}
