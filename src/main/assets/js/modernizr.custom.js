/* Marks the page as scripted (the "js" class on <html>), which is all the step timeline asks of it. */
(function (html) {
    html.className = html.className.replace(/\bno-js\b/, '') + ' js';
})(document.documentElement);
