// 頻率滑桿目前編輯的對象：起始、終止，或掃描中的目前頻率
public enum FreqSliderMode {
	/**
	 * Declaration order fixes each constant's ordinal() and the order of values().
	 */
	FreqStart, FreqStop, FreqCur
}
