/*
 * Checks the retry timing and queue order of OutboundQueueMessage against a mocked reference
 * clock, whose time each step sets before asking canBeSent. The retry intervals are 100 and 500,
 * and messages sort by queued time, then by unique id.
 */
package de.callalor.xmlpipe.queue;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import de.seldadex.xmlpipe.messenger.IReferenceDateTask;

import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class OutboundQueueMessageTest {

    private final IReferenceDateTask clock = mock(IReferenceDateTask.class);

    private OutboundQueueMessage message(long id, long queued) {
        return new OutboundQueueMessage(clock, id, "MID-" + id, "alice", "bob", "http://127.0.0.1:1/listener",
                "AS4", List.of(100, 500), 3, false, queued, 0);
    }

    @Test
    void dueAtOnceThenAfterTheIntervalOfEachTryWithTheLastIntervalRepeating() {
        OutboundQueueMessage message = message(1, 0);
        assertThat(message.canBeSent()).isTrue();

        message.deliveryStarted();
        assertThat(message.canBeSent()).isFalse();
        // setNextTry reads the clock, so the next try lies at 1000 + 100 = 1100, and canBeSent
        // turns true only once the time is past it.
        when(clock.getReferenceCurrentTimeMillis()).thenReturn(1000L);
        message.setNextTry();
        message.deliveryFinished();

        when(clock.getReferenceCurrentTimeMillis()).thenReturn(1100L);
        assertThat(message.canBeSent()).isFalse();
        when(clock.getReferenceCurrentTimeMillis()).thenReturn(1101L);
        assertThat(message.canBeSent()).isTrue();

        // Both calls run at 1101: the second interval gives 1601, and the third try repeats the
        // last interval, again 1601.
        message.setNextTry();
        message.setNextTry();
        when(clock.getReferenceCurrentTimeMillis()).thenReturn(1500L);
        assertThat(message.canBeSent()).isFalse();
        when(clock.getReferenceCurrentTimeMillis()).thenReturn(1602L);
        assertThat(message.canBeSent()).isTrue();
    }

    @Test
    void queuesSortOldestFirstAndKeepMessagesQueuedAtTheSameTime() {
        // Ids 3 and 1 share queued time 20, yet both stay in the set, ordered by id after id 2 at
        // time 10.
        TreeSet<IQueueMessage> queue = new TreeSet<>(List.of(message(3, 20), message(2, 10), message(1, 20)));

        assertThat(queue).extracting(IQueueMessage::getUniqueId).containsExactly(2L, 1L, 3L);
    }
}
