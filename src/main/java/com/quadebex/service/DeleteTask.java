/*
 * Removes expired report results on a timer. Each run reads the TaskInfo child of the stored
 * element to get a comma-separated list of resource ids, a period and its unit. It turns these
 * into a maximum age in milliseconds. When the service uses S3, it first calls the S3 client's
 * deleteFileTask reflectively for each id. It then walks each resource's local result directory,
 * removing whole subdirectories past the age and pruning old files in a runtime folder that is
 * still young. Log lines collect in a buffer that is printed once, at the end or on an early
 * return.
 */
package com.quadebex.service;

import org.jdom.Element;

import java.io.File;
import java.lang.reflect.Method;
import java.util.TimerTask;

/**
 * 리포트 결과 파일을 삭제하는 서비스 Task를 관리한다. 이 클래스는 내부적으로만 사용한다.
 * 
 */
class DeleteTask extends TimerTask { 
    final UbiService service;
    
    /**
     * DeleteTask 생성자
     */
    public DeleteTask (UbiService svc, Element el, int period, String pType, StringBuffer logBuf) {
        // The period and type passed here are only logged; run reads its own values from TaskInfo
        // on every execution.
        this.service = svc;
        
        taskElement = el;
        delPeriod = period;
        delPeriodType = pType;
        UbiService.appendLog(svc, logBuf, "> Deleting task period : Every " + period + " " + pType);
    }
    Element taskElement = null;
    int delPeriod = 0;
    String delPeriodType = null;
    
    /**
     * 작업내용
     */
    public final void run() {   
        // If TaskInfo is missing, the reads below throw; without a period the run deletes nothing.
        Element taskElement = this.taskElement.getChild("TaskInfo");
        StringBuffer logBuf = new StringBuffer();
        UbiService.appendLog(service, logBuf, "[" + UbiService.timestamp(service) + "]TASK START.");
        UbiService.appendLog(service, logBuf, "============================================================");
        
        String[] resInfos = null;
        String periodType = "DAY";
        int period = 0;
        long maxAgeMillis = 0;
        
        // Taken once, so every age check in this run, both local and S3, compares against the same
        // instant.
        long now = System.currentTimeMillis();
        try {
            String taskResInfos = taskElement.getAttributeValue("taskResId");
            if(taskResInfos != null) {
                // The split does not trim, so "a, b" yields the ids "a" and " b", with the leading
                // space kept.
                resInfos = taskResInfos.split(",");
            }
        } catch(Exception e) { // IGNORE THIS EXCEPTION
        }
        
        String sPeriod = null;
        try {
            sPeriod = taskElement.getAttributeValue("delPeriod");
            period = Integer.parseInt(sPeriod);
        } catch(Exception e) {
            // A missing or non-numeric value deletes nothing: a period of 0 would make every
            // subdirectory count as expired below.
            UbiService.appendLog(service, logBuf, "> Error : delPeriod [" + sPeriod + "] is not a number. Nothing deleted.");
            System.out.print(logBuf.toString());
            return;
        }
        
        try {
            // The two-argument form returns the current "DAY" when the attribute is absent, so DAY
            // stays the default.
            periodType = taskElement.getAttributeValue("delPeriodType", periodType);
        } catch(Exception e) { // IGNORE THIS EXCEPTION
        } finally {
            // Multiplying by a long literal keeps the product in long arithmetic; delPeriod 3 with
            // DAY gives 3 × 86400000 = 259200000 ms, and MONTH counts 30 days while YEAR counts
            // 365.
            if(periodType.equals("MINUTE")) maxAgeMillis = 60000L * period;
            else if(periodType.equals("HOUR")) maxAgeMillis = 3600000L * period;
            else if(periodType.equals("DAY")) maxAgeMillis = 86400000L * period;
            else if(periodType.equals("WEEK")) maxAgeMillis = 604800000L * period;
            else if(periodType.equals("MONTH")) maxAgeMillis = 2592000000L * period;
            else if(periodType.equals("YEAR")) maxAgeMillis = 31536000000L * period;
            else {
                // Any other unit, such as lower-case "day" (equals is case-sensitive), is treated
                // as days, and periodType is rewritten so the logs show DAY.
                periodType = "DAY";
                maxAgeMillis = 86400000L * period;
            }
        }
        
        // The S3 pass does not replace the local one; when S3 is on, both passes run for the same
        // ids.
        if(UbiService.isUseS3(service) == true) {
            if(resInfos != null && resInfos.length > 0) {
                for(int j=0; j<resInfos.length; j++) {
                    String resId = resInfos[j];
                    // S3
                    String resultDir = "results/" + resId;
                    UbiService.appendLog(service, logBuf, "[S3 TASK] > RES_ID [" + resId + ']');
                    UbiService.appendLog(service, logBuf, "[S3 TASK] > DIRECTORY [" + resultDir + ']');
                    UbiService.appendLog(service, logBuf, "[S3 TASK] > CONDITION [" + periodType + ']');
                    try {
                        Class<?> s3ClientClz = UbiService.getS3ClientClass(service);
                        // When the client lacks this signature, getMethod throws
                        // NoSuchMethodException instead of returning null; the catch below logs it
                        // and the loop goes on to the next id.
                        Method m = s3ClientClz.getMethod("deleteFileTask", new Class[] {String.class, String.class, Long.TYPE, Long.TYPE});
                        if(m != null) {
                            // The arguments are the bucket, the results/<id> prefix, this run's
                            // start time and the maximum age, with the last two boxed to fit the
                            // long parameters.
                            m.invoke(UbiService.getS3Client(service), new Object[] {UbiService.getBucketName(service), resultDir, new Long(now), new Long(maxAgeMillis)});
                            UbiService.appendLog(service, logBuf, "[S3 TASK] > DIRECTORY & FILE DELETED.");
                        }
                    } catch(Exception e) {
                        UbiService.appendLog(service, logBuf, "> Error : [S3 TASK] > DIRECTORY & FILE DELETE FAILED. - EXCEPTION [" + e.getMessage() + ']');
                    }
                }
            } else {
                UbiService.appendLog(service, logBuf, "[S3 TASK] TASK_RES_ID NOT EXISTS.");
            }
        }
        
        if(resInfos != null && resInfos.length > 0) {
            for(int j=0; j<resInfos.length; j++) {
                String resId = resInfos[j];
                Element resource = UbiService.findResource(service, resId);
                // Without resultDir the requests use <service dir>/results; an id that is not among
                // the Resources is logged below.
                String resultDir = resource == null ? null : resource.getAttributeValue("resultDir", UbiService.getServiceDir(service) + "/results");
                if(resultDir != null) {
                    // For example, if normalize returns /data/results for id R1, the directory
                    // scanned is /data/results/R1.
                    String reportResultPath = UbiService.normalize(service, resultDir) + '/' + resId;
                    File d = new File(reportResultPath);
                    UbiService.appendLog(service, logBuf, "> ResId : " + resId);
                    UbiService.appendLog(service, logBuf, "> Directory : " + reportResultPath);
                    UbiService.appendLog(service, logBuf, "> Condition : " + period + " " + periodType);
                    if(d.exists()) {
                        File[] files = d.listFiles();
                        if(files != null && files.length > 0) {
                            for(int i=0; i<files.length; i++) {
                                File f = files[i];
                                // Only subdirectories are judged; plain files lying directly in
                                // the resource directory are never removed.
                                if(f.isDirectory() == true) {
                                    // 보관기간이 지나지 않은 디렉토리는 runtime 폴더의 오래된 파일만 삭제한다.
                                    if(maxAgeMillis != 0 && (now - f.lastModified() <= maxAgeMillis)) {
                                        if("runtime".equalsIgnoreCase(f.getName()) && f.exists()) {
                                            File[] runtimeFiles = f.listFiles();
                                            if(runtimeFiles != null && runtimeFiles.length > 0) {
                                                for(int k=0; k<runtimeFiles.length; k++) {
                                                    File runtimeFile = runtimeFiles[k];
                                                    // A runtime file is removed only once it is strictly
                                                    // older than the limit; a failed delete just returns
                                                    // false and is not logged.
                                                    if(maxAgeMillis == 0 || now - runtimeFile.lastModified() > maxAgeMillis) {
                                                        runtimeFile.delete();
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        delete(f);
                                        UbiService.appendLog(service, logBuf, "   - " + f.getName() + " file deleted.");
                                    }
                                    
                                }
                            }
                        }
                    }
                } else {
                    // An id with no matching resource gets a separator and a not-found line, and
                    // the loop continues with the next id.
                    UbiService.appendLog(service, logBuf, "============================================================");
                    UbiService.appendLog(service, logBuf, "> ResId(" + resId + ") not exists.");
                }
            }
        } else {
            UbiService.appendLog(service, logBuf, "> TaskResId not exists.");
        }
        
        UbiService.appendLog(service, logBuf, "============================================================");
        UbiService.appendLog(service, logBuf, "[" + UbiService.timestamp(service) + "]TASK COMPLETED." + UbiService.getLineSeparator(service) + UbiService.getLineSeparator(service));
        // The buffer is printed in one call so a run's lines stay together; once ServiceLogger has
        // redirected System.out, this text reaches its logger.
        System.out.print(logBuf.toString());
    }
    
    private void delete(File file) {
        // One pass: deletes files and recurses into subdirectories, then deletes the directory
        // itself; what cannot be deleted (locked, no permission) stays until the next run.
        if(file.exists()) {
            File[] files = file.listFiles();
            if(files != null) {
                if(files.length > 0) {
                    for(int i=0; i<files.length; i++) {
                        File f = files[i];
                        if(f.isDirectory() == true) {
                            delete(f);
                            continue;
                        } else {
                            f.delete();
                        }
                    }
                }
                // This is reached only when listFiles returned an array, that is for a directory;
                // called on a plain file, this method deletes nothing.
                file.delete();
            }
        }
    }
}
