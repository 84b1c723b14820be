/*
 * Records a file pointer and tick at a time; compareTo orders the marker against a bare Integer
 * time, not against another marker.
 */
package com.veltazo;

class SoundFilePointerMarker implements Comparable<Integer> {
	public Long _filePointer;
	public Integer _time;
	public int _tick;
	
	SoundFilePointerMarker(int time, Long filePointer, int tick) {
		_filePointer = filePointer;
		_time = time;
		_tick = tick;
	}
	@Override
	public int compareTo(Integer another) {
		return _time.compareTo(another);

	}
}
