// 頻率掃描的四種模式：連續掃描、單次掃描、單點、跳頻
public enum FreqModeEnum {
	/**
	 * Declaration order fixes each constant's ordinal() and the order of values().
	 */
	ConSweep, SinSweep, SinPoint, Hopping
}
