/*
 * Boots a minimal auto-configured context and checks that the static message source resolves the
 * application's messages with their arguments filled in.
 */
package org.ralmemex.utils.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.NoSuchMessageException;

class MessageSourceContextTest {

    /**
     * An empty configuration class: auto-configuration alone supplies the beans under test.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class Application {}

    @Test
    void resolvesApplicationMessages() {
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(Application.class)
                .web(WebApplicationType.NONE).run()) {
            assertEquals("Hello, cow!", MessageSourceContext.getMessageSource().getMessage("greeting", new Object[] {"cow"}));
            // Arguments are filled in by position, so "Ann" and 3 produce "Ann has 3 cows".
            assertEquals("Ann has 3 cows", MessageSourceContext.getMessageSource().getMessage("herd", new Object[] {"Ann", 3}));
            // An unknown key throws rather than falling back to a default text.
            assertThrows(NoSuchMessageException.class,
                    () -> MessageSourceContext.getMessageSource().getMessage("unknown", new Object[0]));
        }
    }
}
