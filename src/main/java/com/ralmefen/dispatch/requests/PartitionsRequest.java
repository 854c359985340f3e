/*
 * The alarm partitions and their arm devices; GetPartitions answers with ArmDeviceInfos.
 */
package com.ralmefen.dispatch.requests;

public class PartitionsRequest {
}
