package kd.bos.kflow.api.enums;

/**
 * The types of flow values.
 */
public enum ValueType {
    View, Custom
}
