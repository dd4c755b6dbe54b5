package com.quadebex.service;

import org.apache.log4j.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;

/**
 * System.out / System.err 대신 사용되는 출력 스트림. 쓰여진 바이트를 줄 단위로 모아 서비스 로그에 기록한다.
 * ServiceLogger.configure가 PrintStream으로 감싸 System.setOut / System.setErr에 넘긴다.
 */
class LoggerOutputStream extends OutputStream {
    /**
     * Set when a thread is already inside the logger; a line printed from there (the logger's own
     * fallback prints to System.out, log4j's internal errors to System.err) goes to the original
     * console instead of looping back into the log.
     */
    private static final ThreadLocal<Boolean> IN_LOGGER = new ThreadLocal<Boolean>();

    private final ServiceLogger owner;
    private final boolean isError;
    private final PrintStream console;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream(256);
    private boolean closed = false;

    /**
     * @param owner 로그를 기록하는 ServiceLogger
     * @param logger owner의 로거 (owner가 이 로거로 기록하므로 따로 쓰지 않는다)
     * @param isError true면 System.err, false면 System.out을 대신한다.
     */
    LoggerOutputStream(ServiceLogger owner, Logger logger, boolean isError) {
        this.owner = owner;
        this.isError = isError;
        this.console = new PrintStream(new FileOutputStream(isError ? FileDescriptor.err : FileDescriptor.out), true);
    }

    @Override
    public synchronized void write(int b) throws IOException {
        if (closed) {
            throw new IOException("Stream closed");
        }
        if (b == '\n') {
            emit();
        } else {
            line.write(b);
        }
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) throws IOException {
        if (closed) {
            throw new IOException("Stream closed");
        }
        if (off < 0 || len < 0 || off + len > b.length) {
            throw new IndexOutOfBoundsException();
        }
        int end = off + len;
        int start = off;
        for (int i = off; i < end; i++) {
            if (b[i] == '\n') {
                line.write(b, start, i - start);
                emit();
                start = i + 1;
            }
        }
        if (start < end) {
            line.write(b, start, end - start);
        }
    }

    /**
     * A partial line stays buffered until its line end arrives, so that one print split over
     * several writes becomes one log line.
     */
    @Override
    public void flush() {
    }

    @Override
    public synchronized void close() {
        if (!closed) {
            if (line.size() > 0) {
                emit();
            }
            closed = true;
        }
    }

    /** Sends the buffered line, without its line end, to the log. */
    private void emit() {
        byte[] bytes = line.toByteArray();
        line.reset();
        int len = bytes.length;
        if (len > 0 && bytes[len - 1] == '\r') {
            len--;
        }
        // PrintStream encodes with the default charset, so the bytes are decoded with it too.
        String text = new String(bytes, 0, len, Charset.defaultCharset());
        if (Boolean.TRUE.equals(IN_LOGGER.get())) {
            console.println(text);
            return;
        }
        IN_LOGGER.set(Boolean.TRUE);
        try {
            if (isError) {
                owner.error(text);
            } else {
                owner.info(text);
            }
        } catch (RuntimeException e) {
            console.println(text);
        } finally {
            IN_LOGGER.remove();
        }
    }
}
