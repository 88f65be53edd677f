package com.belrovo.geometry;

/**
 * A horizontal cell (block column) position; polygon corners are cells, not lattice points.
 */
public record OrthogonalPoint2i(int x, int z) {
}
