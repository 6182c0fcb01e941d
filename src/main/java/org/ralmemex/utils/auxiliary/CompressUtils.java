/*
 * Compresses and decompresses whole byte arrays in memory in a format chosen by name through
 * Commons Compress, and rethrows I/O failures as CattleException.
 */
package org.ralmemex.utils.auxiliary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.ralmemex.exception.CattleException;

/**
 * 压缩工具类，压缩类型为 {@link CompressorStreamFactory} 的名称，例如 "gz"
 */
public final class CompressUtils {

    private CompressUtils() {}

    /**
     * @param type 压缩类型
     * @param bytes 需要压缩的字节
     * @return 压缩后的字节
     */
    public static byte[] compress(String type, byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (OutputStream compressor = new CompressorStreamFactory().createCompressorOutputStream(type, out)) {
            compressor.write(bytes);
        } catch (IOException e) {
            throw new CattleException("压缩失败:" + e.getMessage(), e);
        }
        // Read only after the try block has closed the compressor, because closing writes the
        // format's trailing bytes; reading inside the block could return incomplete data.
        return out.toByteArray();
    }

    /**
     * @param type 压缩类型
     * @param bytes 需要解压的字节
     * @return 解压后的字节
     */
    public static byte[] decompress(String type, byte[] bytes) {
        try (InputStream in = new CompressorStreamFactory().createCompressorInputStream(type, new ByteArrayInputStream(bytes))) {
            // Reads the whole decompressed stream into one array, so all of the output must fit in
            // memory.
            return in.readAllBytes();
        } catch (IOException e) {
            throw new CattleException("解压失败:" + e.getMessage(), e);
        }
    }
}
