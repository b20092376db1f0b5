package onyx.preflight.source;

import onyx.core.source.ISourceTile;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

/**
 * Undoable horizontal flip; a flip undoes itself, so unexecute just runs it again.
 */
class FlipHorizontalCommand implements ICommand {
    final Tile tile;

    FlipHorizontalCommand(Tile t) {
        tile = t;
    }

    public void execute() {
        synchronized(tile.lock) {
            tile.rotateAndFlip.flipHorizontal();
        }
        // Called outside the lock; redrawing the page picks up the new orientation.
        tile.sourcePageImage.getSourcePage().refreshRenderings();    
    }

    public void unexecute() {
        execute();
    }

    public String getCommandName() {
        return ResourceProvider.Factory.getInstance().getString(ISourceTile.class, "flip_horizontal");
    }
}
