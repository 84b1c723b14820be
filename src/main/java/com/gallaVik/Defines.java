package com.gallaVik;

/**
 * 화면데이터 공통 모듈 - 정의값.
 * 입력 모듈과 디코딩 모듈 간의 통신을 위한 값 정의.
 *
 */
public class Defines {

    public static final long NANO_SECOND = 1000000000L;
    public static final long NANO_MILLIS = 1000000L;

    public enum MEDIA_FORMAT {
        NONE(0x00),
        KEYFRAME(0x01),		// 16bit-565 키프레임 화면
        SCREEN(0x02),		// 키프레임 화면 영역의 zip된 덩어리(맵+빠진 픽셀
        SPLIT_DATA(0x03),	// 패킷MTU크기를 벗어나는 큰 덩어리를 MTU 단위로 자른 덩어리
        CLEAR(0x04), 		// 입력 채널을 clear하라는 신호
        VOICE(0x05),
        TEXT(0x06),
        MESSAGE(0x07),
        REG_CHILD(0x08),	// 새로운 채널 생성
        SPLIT_KEYFRAME(0x09); // 패킷MTU크기를 벗어나는 큰 덩어리를 MTU 단위로 자른 16bit-565 키프레임 화면

        int num;

        private MEDIA_FORMAT(int n){
            this.num = n;
        }

        public int Int(){
            return this.num;
        }

        /**
         * Unknown codes map to NONE instead of throwing, so an unknown code looks the same as a
         * real 0x00.
         */
        public static MEDIA_FORMAT define(int n){
            for (MEDIA_FORMAT mf: MEDIA_FORMAT.values())
                if (mf.Int() == n)
                    return mf;

            return NONE;
        }

        /**
         * Gives the enum name for a known code and the decimal text otherwise, e.g. 9 gives
         * "SPLIT_KEYFRAME" and 42 gives "42".
         */
        public static String convertString(int n){
            String strNum = String.valueOf(n);
            for (MEDIA_FORMAT mf: MEDIA_FORMAT.values())
                if (mf.Int() == n) {
                    strNum = mf.toString();
                    break;
                }

            return strNum;
        }
    }
}
