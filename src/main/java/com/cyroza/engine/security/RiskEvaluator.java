package com.cyroza.engine.security;

public class RiskEvaluator
{
	/**
	 * Returns 1 (legitimate: its risk came with the device) for a system app and 0 for any other.
	 */
	public static int evaluate(AppInfo info)
	{
		// Only getIsSystem() == 1 counts. Every other value gives 0.
		return info.getIsSystem() == 1 ? 1 : 0;
	}
}
