package com.quadebex.service;

import com.quadebex.viewer.report.preview.UbiViewer;

/**
 * 리포트 출력 실행하는 Thread
 * 
 */
class ReportRunThread extends Thread {
    final UbiService service;
    
	/**  
     * UBI 뷰어 객체 
     */
    private UbiViewer viewer = null;
    
    /**  
     * 결과 String
     */
    private String result = "";
    
    /**
     * 경로
     */
    private String reportPath = "";
    
    /**
     * .xmlinfo 파일 경로
     */
    private String infoPath = "";
    
    /**
     * GZip 사용 여부
     */
    private boolean useGZip = false;
    
    /**
     * ReportRunThread 생성자
     * @param v UBI 뷰어 객체
     */
    public ReportRunThread(UbiService svc, UbiViewer v) {
        this.service = svc;
        viewer = v;
    }
    
    /**
     * Thread 수행
     */
    public final void run() { 
        try {
            // The gzip load is used only when the flag is set and both path and name are
            // non-empty; otherwise the viewer's own report is loaded.
            if(useGZip && !"".equals(reportPath) && !"".equals(infoPath)) {
                viewer.RetrieveGZipUrf(reportPath, infoPath, true);
            } else {
                viewer.loadReport();
            }
            result = viewer.getLastError();
        } catch (Exception e) {
            // A load that throws is a failed report too: the caller sends this text as its error.
            result = e.toString();
            e.printStackTrace();
        } finally {
            // Drops the viewer after one run; a second run() fails on null inside the try and only
            // prints the stack trace.
            viewer = null;
        }
    }
    
    /**
     * 결과 String 반환 
     * @return String 리포트 생성 결과. 리포트 결과 관련 Exception 문자열
     */
    public final String getResult() {
        // The field is not volatile, so it should be read after join() on this thread.
        return result;
    }
    
    /**  
     * GZip 사용 여부 초기화 
     * @param thread 대상 Thread
     * @param b GZip 사용 여부
     */
    static final boolean setUseGZip(ReportRunThread thread, boolean b) {
        // Must be called before start() for the value to affect run().
        return thread.useGZip = b;
    }
    
    /**  
     * 결과물을 갖고 있는 경로 초기화
     * @param thread 대상 Thread
     * @param s 결과물을 갖고 있는 경로
     */
    static final String setReportPath(ReportRunThread thread, String s) {
        return thread.reportPath = s;
    }
    
    /**  
     * 읽어들일 URF의 .xmlinfo 파일 경로 초기화
     * @param thread 대상 Thread
     * @param s 읽어들일 URF의 .xmlinfo 파일 경로
     */
    static final String setInfoPath(ReportRunThread thread, String s) {
        return thread.infoPath = s;
    }
}
