/*
 * Holds fixed byte sizes of protocol structures; builders add chatHeaderSize, the body size and
 * the footer size to fill total length.
 */
package com.solvonix.packet;

// 각 패킷의 사이즈를 받아오자
public class GetPacketSize
{
	public int chatHeaderSize = 216;
	public int userInfoSize = 176;
	public int urlInfoSize = 1536;
	public int roomInfoSize = 316;
	public int chatInfoSize = 20;
								
	public int chatPacketSize = 808;
	public int broadIpAddrSize = 180;
	public int heartBeatSize = 12;			// HEARTBEAT
}
