/*
 * Stand-in for kd.bos.entity.operate.interaction.KDInteractionException of Kingdee Cosmic platform: an
 * operation stopped to ask the user (its question key is the message; the context is for a client).
 */
package kd.bos.entity.operate.interaction;

import kd.bos.exception.KDBizException;

public class KDInteractionException extends KDBizException {

    private static final long serialVersionUID = 1L;

    public KDInteractionException(String sponsor, InteractionContext interactionContext) {
        super(sponsor);
    }
}
