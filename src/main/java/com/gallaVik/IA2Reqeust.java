package com.gallaVik;

import java.io.IOException;

/**
 * Convert이 가능한 화면 정보 클래스의 인터페이스
 *
 */
public interface IA2Reqeust {

	/**
	 * Returns the serialized wire form of this object; writing it may throw.
	 */
	byte[] getBuffer() throws IOException;

	void printLog();

}
