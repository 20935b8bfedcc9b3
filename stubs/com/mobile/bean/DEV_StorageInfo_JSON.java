/* Stand-in for the device SDK's "StorageInfo" JSON bean (com.mobile.bean.DEV_StorageInfo_JSON): one disk of a device and its partitions. */
package com.mobile.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class DEV_StorageInfo_JSON {
	@JSONField(name = "Partition")
	private List<DEV_Partition_JSON> partition = new ArrayList<DEV_Partition_JSON>();

	public List<DEV_Partition_JSON> getPartition() {
		return partition;
	}

	public void setPartition(List<DEV_Partition_JSON> v) {
		partition = v;
	}
}
