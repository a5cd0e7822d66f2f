/*
 * Integer constants for a load that is running (1) or idle (0).
 */
package com.lorritix.happylife.happycircle;

public interface LoadState {

	// 正在加载
	public static final int LOADSTATE_LOADING = 1;

	// 闲置状态
	public static final int LOADSTATE_IDLE = 0;
}
