/*
 * Fetches VOD file information from one of several candidate URLs, trying them in random order
 * without repeats until one answers with a usable response or the list runs out. startRouting
 * copies the list and takes the first pick with urlRandomPickAndDecrease, which removes the URL it
 * returns. It then wraps the caller's Event in localEvent, whose failed() makes the next attempt.
 * requestURL sends the GET through SBHttpTask and parses the "<br>"-separated key=value reply into
 * file names and a date. The URL list, remaining count and wrapper are fields of the shared
 * singleton, and each startRouting call replaces them.
 */
package com.veltazo;

import android.app.Activity;

import com.utility.SBHttpTask;
import com.utility.SB_DLog;

import java.util.ArrayList;
import java.util.Random;

/**
 * 특정 주소에 접속이 실패한거면 다른 주소로 재시도
 * 다른 주소는 랜덤으로 픽
 * 재시도 되는 주소와 시도한 주소는 중복되면 안됨
 * 그러므로, 성공하거나 URL이 없으면 알려줘야된다.
 * 성공적으로 vod주소를 받아야 된다.
 * 실패했다면 에러 메시지를 줘야된다.
 *
 * 사용
 * VodInfoRouter.call()
 *  .startRouting()
 */
public class VodInfoRouter {

    /**
     * The callback reached by the caller: finish receives the parsed file names, the date with
     * dashes removed and the URL that answered; failed receives only the error of the last
     * attempt.
     */
    public interface Event {
        void finish(ArrayList<String> fileNameList, String vodDate, String userURL);

        void failed(String errorMsg);
    }

    private final String TAG = "VodInfoRouter";

    private static VodInfoRouter instance;

    private boolean debugLog = false;
    private int TIMEOUT = 2000;

    /**
     * Number of URLs not yet failed in the current routing; it starts at the list size, and a
     * retry happens only while it stays above zero.
     */
    private int routingCount = 0;
    /**
     * Working copy of the caller's list; each attempt removes its pick here, so no URL is tried
     * twice and the caller's list is left unchanged.
     */
    private ArrayList<String> saveUrls;
    /**
     * Kept in a field so each retry can hand the same wrapper to requestURL again.
     */
    private Event localEvent;

    private VodInfoRouter() {
    }

    /**
     * Creates the instance on first use; every later call returns that same object, so its routing
     * fields are shared.
     */
    public static VodInfoRouter call() {
        if (instance == null) {
            instance = new VodInfoRouter();
        }
        return instance;
    }

    public VodInfoRouter setDebugLog(boolean enable) {
        this.debugLog = enable;
        return this;
    }

    public VodInfoRouter setTIMEOUT(int millisecond) {
        this.TIMEOUT = millisecond;
        return this;
    }

    /**
     * URL정보를 통해 비디오 정보를 받아온다.
     */
    public VodInfoRouter startRouting(final Activity act, ArrayList<String> urls, final String recordName, final String broadCode, final Event event) {
        // A null or empty list fails at once through the caller's event.
        if (urls == null || urls.isEmpty()) {
            event.failed("url이 존재하지 않습니다");
            return this;
        }

        saveUrls = new ArrayList<>(urls);
        routingCount = saveUrls.size();

        // With three URLs, saveUrls drops to two here while routingCount stays three, one count
        // per URL not yet failed.
        final String userUrl = urlRandomPickAndDecrease(saveUrls, recordName, broadCode);

        /**
         * 이벤트가 발생하면 실패할때는 리스트에 남아있는 url을 쓴다.
         * 성공했을 때는 주소를 이벤트에 넣어줌
         */
        localEvent = new Event() {
            @Override
            public void finish(ArrayList<String> fileNameList, String vodDate, String userURL) {
                event.finish(fileNameList, vodDate, userURL);
            }

            @Override
            public void failed(String errorMsg) {
                SB_DLog.e(TAG, "routing count : " + routingCount + " failed\n" + errorMsg);
                // Trace with three URLs: the first failure leaves 2 and picks from the two left,
                // the second leaves 1 and picks the last, and the third leaves 0 and reports that
                // third error. The count therefore never asks for a pick from an empty list.
                routingCount--;
                //남아있는 url 0이 아니면 남아 있는 url중에서 랜덤으로 진행
                if (routingCount > 0) {
                    String userUrl = urlRandomPickAndDecrease(saveUrls, recordName, broadCode);
                    requestURL(act, userUrl, localEvent);
                } else {
                    event.failed(errorMsg);
                }
            }


        };
        requestURL(act, userUrl, localEvent);

        return this;
    }

    /**
     * 담을 url중에서 겹치지 않도록 랜덤으로 뽑음
     */
    private String urlRandomPickAndDecrease(ArrayList<String> urls, String recordName, String broadCode) {
        // The bound is the current size, which the routingCount rule keeps above zero.
        int randomInt = new Random().nextInt(urls.size());
        String tempUrl = urls.get(randomInt);
        urls.remove(randomInt);
        return prefixFilter(tempUrl, recordName, broadCode);
    }



    /**
     * prefix가 있는 주소라면 이걸 바탕으로 URL을 리턴
     */
    public static String prefixFilter(String url, String folder, String broadCode) {
        // "[default]" is nine characters, so prefix is the marker and modUrl is the rest. That
        // template is filled with folder then broadCode, e.g. "[default]a/%s/b/%s" with "rec" and
        // "B2" gives "a/rec/b/B2". Other URLs receive only broadCode.
        if (url.startsWith("[default]")) {
            String prefix = url.substring(0, 9);
            String modUrl = url.substring(prefix.length(), url.length());
            return String.format(modUrl, folder, broadCode);
        }
        return String.format(url, broadCode);
    }

    private void requestURL(final Activity activity, final String requestUrl, final Event event) {
        SBHttpTask sbHttpTask = new SBHttpTask(5000, "UTF-8", new SBHttpTask.Event() {
            @Override
            public void finished(String result) {
                if (debugLog) {
                    SB_DLog.d("ajaxCallback", "url : " + requestUrl);
                    SB_DLog.d("ajaxCallback", "result : " + result);
                }

                //request해서 받았을 때 값이 없음
                if (result == null) {
                    // A null result counts as a failure, so the router moves on to the next URL.
                    event.failed("시청이 불가능한 VOD입니다. (결과 값 없음)");
                    return;
                }

                /**
                 * vod::으로 map처럼 넘어옴
                 *
                 <br>room_code = MAIT
                 <br>vod_count = 1
                 <br>vodfile = vod::B2-M1630716114367.mp4|
                 */
                ArrayList<String> fileNameList = new ArrayList<>();
                // A reply of ten characters or fewer, or one without "vod::", is reported as a
                // format error, which also triggers a retry.
                if (result.length() > 10 && result.contains("vod::")) {
                    String[] cutVodResponse = result.split("<br>");
                    String vodDate = "";
                    final String room_code = "room_code"; //비디오 녹화방
                    final String date = "date";           //비디오 날짜

                    for (String token : cutVodResponse) {
                        // Tokens without "=" are skipped, and only the text between the first and
                        // second "=" becomes the value.
                        String[] t = token.split("=");
                        if (t.length >= 2) {
                            String key = t[0];
                            String value = t[1];
                            // Keys match without regard to case; room_code is only logged.
                            if (key.compareToIgnoreCase(room_code) == 0) {
                                //비디오를 녹화한 방
                                //TODO: 필요하면 roomCode를 리턴해주는걸 고려
                                if (debugLog) SB_DLog.d("Vod room_code", value);
                            } else if (key.compareToIgnoreCase("vodfile") == 0) {
                                //자르기
                                int start = 5; //vodfile=(vod::)B2-M1630716114367.mp4|
                                // Drops the five characters of "vod::". String.split discards
                                // trailing empty strings, so "vod::a.mp4|b.mp4|" yields "a.mp4"
                                // and "b.mp4".
                                String realValue = value.substring(start);
                                String[] files = realValue.split("\\|"); // |으로 자름
                                for (String fileName : files) {
                                    if (debugLog) SB_DLog.d("Vod file name", fileName);
                                    fileNameList.add(fileName);
                                }
                            } else if (key.compareToIgnoreCase(date) == 0) {
                                // Dashes are removed, so a value shaped "YYYY-MM-DD" becomes
                                // "YYYYMMDD".
                                vodDate = value.replace("-", "");
                                SB_DLog.d(vodDate, "date value");
                            }
                        }
                    }
                    // Finish is called even when no vodfile or date key was present, leaving an
                    // empty list or empty date.
                    event.finish(fileNameList, vodDate, requestUrl);
                } else {
                    event.failed("시청이 불가능한 VOD입니다. (결과 값 형식 오류)");
                }
            }

            @Override
            public void failed(String str) {
                SB_DLog.e("ajaxCallback readInfo" + "failed", "error = " + str);
                // Transport failures go to the given event, which under startRouting is the
                // retrying wrapper.
                event.failed(str);
            }
        });
        sbHttpTask.execute("GET", requestUrl, null);
    }


}
