package jv.project;

/**
 * Marker interface of workshops, i.e. objects which modify geometries.
 */
public interface PjWorkshopIf {
}
