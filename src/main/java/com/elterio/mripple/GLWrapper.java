package com.elterio.mripple;

import javax.microedition.khronos.opengles.GL;

/**
 * Hook for replacing the GL object given to the renderer with a wrapping one.
 */
interface GLWrapper {
    /**
     * Typically you would implement this method by creating a proxy
     * class that redirects method calls to the underlying GL instance,
     * but that may perform additional debugging or logging.
     *
     * @param gl to be wrapped.
     * @return the wrapped GL.
     */
    GL wrapGL(GL gl);
}
