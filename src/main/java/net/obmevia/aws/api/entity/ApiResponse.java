/*
 * Abstract base holding one integer status that subclasses inherit, set and read without any
 * checks.
 */
package net.obmevia.aws.api.entity;

public abstract class ApiResponse {
    /**
     * 狀態碼
     */
    protected int _status;

    public int getStatus() {
        return _status;
    }

    public void setStatus(int value) {
        _status = value;
    }
}
