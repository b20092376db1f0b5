/*
 * Response callback that, when it fires, asks the stored page manager to create a new source from
 * the captured destination file, passing false.
 */
package onyx.preflight.job;

import java.io.File;

import onyx.framework.activeobject.IResponse;

class PageManager$2 implements IResponse {
    final File destinationFile;
    final PageManager pageManager;
    
    PageManager$2(final PageManager manager, final File destinationFile) {
        this.pageManager = manager;
        this.destinationFile = destinationFile;
    }
    
    @Override
    public void respond() {
        pageManager.createNewSource(this.destinationFile, false);
    }
}
