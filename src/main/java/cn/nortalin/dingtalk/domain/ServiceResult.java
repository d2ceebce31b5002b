/*
 * Carries either a result or an error text from a service call, so callers check success instead
 * of catching exceptions.
 */
package cn.nortalin.dingtalk.domain;

import lombok.Data;

@Data
public class ServiceResult<T> {

    private boolean success;

    private T result;

    private String error;

    public static <T> ServiceResult<T> success(T result) {
        ServiceResult<T> serviceResult = new ServiceResult<>();
        serviceResult.setSuccess(true);
        serviceResult.setResult(result);
        return serviceResult;
    }

    /**
     * success stays false by its default and result stays null.
     */
    public static <T> ServiceResult<T> failure(String error) {
        ServiceResult<T> serviceResult = new ServiceResult<>();
        serviceResult.setError(error);
        return serviceResult;
    }
}
