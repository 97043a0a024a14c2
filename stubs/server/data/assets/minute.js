// Post detail script of the local stand-in server (stubs/server): lazy images, and a class that tells the page is scripted.
document.addEventListener('DOMContentLoaded', function () {
    document.body.classList.add('w__js');
    var images = document.getElementsByTagName('img');
    for (var i = 0; i < images.length; i++) {
        images[i].setAttribute('loading', 'lazy');
    }
});
