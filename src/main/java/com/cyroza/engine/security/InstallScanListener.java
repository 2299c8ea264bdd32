/*
 * A callback interface through which an implementer receives one AppInfo scan result.
 */
package com.cyroza.engine.security;

public interface InstallScanListener
{
	void ScanResult(AppInfo info);
}
