/*
 * Base for BOCO clients. Each client holds one message source and one board source, both created
 * on first access without locking. Subclasses supply the boards.
 */
package ebs.plugins.input.dgt.boco;

import ebs.plugins.input.DefaultBoardSource;

import java.util.Collection;

abstract class AbstractBocoClient {    
    
    private DefaultDGTMessageSource messageSource;
    private DefaultBoardSource boardSource;          
    
    DefaultDGTMessageSource getMessageSource() {
        if (messageSource == null) {
            messageSource = new DefaultDGTMessageSource();
        }
        return messageSource;
    }
    
    DefaultBoardSource getBoardSource() {
        if (boardSource == null) {
            boardSource = new DefaultBoardSource();
        }
        return boardSource;
    }

    public abstract Collection<BocoBoard> getBocoBoards();    

}
