/*
 * Checked business exception that carries only a message.
 */
package kd.bos.ext.imc.operation.exception;

/**
 * 发票云业务异常
 */
public class ImcRimInvoiceBizException extends Exception {
    public ImcRimInvoiceBizException(String message) {
        super(message);
    }
}
