package onyx.preflight.source;

import onyx.core.source.ISourceTile;
import onyx.framework.localization.ResourceProvider;
import onyx.framework.undomanager.ICommand;

/**
 * Undoable vertical flip; flipping twice restores the original, so unexecute calls execute.
 */
class FlipVerticalCommand implements ICommand {
    final Tile tile;

    FlipVerticalCommand(Tile t) {
        tile = t;
    }

    public void execute() {
        synchronized(tile.lock) {
            tile.rotateAndFlip.flipVertical();
        }
        tile.sourcePageImage.getSourcePage().refreshRenderings();
    }

    public void unexecute() {
        execute();
    }

    public String getCommandName() {
        return ResourceProvider.Factory.getInstance().getString(ISourceTile.class, "flip_vertical");
    }
}
