/*
 * Lists media data format kinds as enum constants in declaration order.
 */
package com.solvonix;

/*
 * 동영상 데이터 포맷
 */
public class MediaData {
	public enum EDataFormat {
		_dfNone, _dfKeyFrame, _dfScreen, _dfSplitData, _dfClear, _dfVoice, _dfText, _dfMessage, _dfCommand, EDataFormat, _dfSplitKeyframe
	};
}
