// Stand-in for the Baidu location SDK (BDLocationListener). Not the vendor's code.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
